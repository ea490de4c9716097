/*
 * Payload of one posted event: action, object type, the TV source type and the object and source;
 * null fields are left out.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostActivityData extends JsonEntity {
    public String action;
    public String objectType;
    public String sourceType;

    public PostTrackedObject object;
    public PostSource source;
}
