/*
 * Source part of a posted event; newInstance sets only id and airingTime here, and null fields are
 * left out.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostSource extends JsonEntity {
    public String id;
    public String href;
    public String airingTime;
}
