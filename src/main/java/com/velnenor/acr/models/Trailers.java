/*
 * Wraps a list of Trailer entities and can download one from a Uri.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * A class used as a wrapper for Trailer objects
 */
public class Trailers extends JsonEntity {

    public List<Trailer> trailers;

    @JsonIgnore
    public static Trailers fetch(Uri uri) {
        VolleyDownloader<Trailers> volleyDownloader = new VolleyDownloader<Trailers>();
        // The Uri is passed as a string, and the downloader parses the response into this class.
        return volleyDownloader.getObjectAndBlock(uri.toString(), Trailers.class);
    }
}
