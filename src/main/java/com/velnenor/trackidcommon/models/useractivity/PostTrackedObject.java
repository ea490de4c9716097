/*
 * Object part of a posted event; newInstance fills id, title and teleportId for TV and work events
 * and the track, artist and album fields for music, with duration and offset in whole seconds.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostTrackedObject extends JsonEntity {
    public String id;
    public String href;
    public String title;
    public String teleportId;
    public Number duration;
    public Number recognitionOffset;
    public String trackId;
    public String track;
    public String artist;
    public String album;
    public String albumArtist;
    public String albumId;
}
