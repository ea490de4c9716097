/*
 * Tracked item of a fetched activity as sent by the server; toUserActivityData copies it into
 * TrackedObject and picks one of its identifiers by provider. Null fields are left out on
 * serialization.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Identifiers;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetTrackedObject extends JsonEntityWithLinks {
    public String id;
    public String title;
    public String subtitle;
    public Number duration;
    public String artist;
    public String track;
    public String teleportId;
    public List<Identifiers> identifiers;
}
