/*
 * Serializable local form of an activity's tracked item. duration and recognitionOffset are held
 * in milliseconds here and rounded to seconds when posted; omnifoneId comes from the matching
 * provider identifier.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Link;

import java.io.Serializable;

public class TrackedObject implements Serializable {
    public String id;
    public String subtitle;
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
    public String omnifoneId;

    public String href;

    public Link imageLink;
    public Link fullLink;
}
