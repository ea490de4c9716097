/*
 * JSON model of a track's details, with the link helpers it inherits; fetch hands the URI string
 * to VolleyDownloader.getObjectAndBlock and returns whatever it yields for FullTrack.class.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;

import com.velnenor.trackidcommon.util.VolleyDownloader;

public class FullTrack extends JsonEntityWithLinks {
    public String id;
    public String isrc;
    public String track;
    public String artist;
    public Integer trackNum;
    public String genre;
    public String releaseYear;
    public String album;
    public String label;

    public static FullTrack fetch(Uri uri) {
        VolleyDownloader<FullTrack> helper = new VolleyDownloader<FullTrack>();
        return helper.getObjectAndBlock(uri.toString(), FullTrack.class);
    }
}
