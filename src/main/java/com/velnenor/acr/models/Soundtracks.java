package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

/**
 * This class is a wrapper for a list of music tracks/soundtracks
 */
public class Soundtracks extends JsonEntity {
    public List<Soundtrack> tracks;

    /**
     * Provides access to the list of Soundtracks
     *
     * @return A list of Soundtrack objects, possibly not containing any data
     */
    public List<Soundtrack> getSoundtracks() {
        // Returns the field itself, not a copy. It is null when the response has no tracks field.
        return tracks;
    }

    /**
     * Static helper method used to retrieve a list of Soundtracks for a given Uri
     *
     * @param uri The Uri to Download Soundtracks from
     * @return              The downloaded Soundtracks
     */
    public static Soundtracks fetch(Uri uri){
        VolleyDownloader<Soundtracks> volleyDownloader = new VolleyDownloader<Soundtracks>();
        // Parses the whole response as a Soundtracks wrapper. uri must not be null.
        return volleyDownloader.getObjectAndBlock(uri.toString(), Soundtracks.class);
    }
}
