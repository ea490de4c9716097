/*
 * Source of a fetched activity, with its links; null fields are left out when it is serialized.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetSource extends JsonEntityWithLinks {
    public String id;
    public String name;
}
