package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

/**
 * Class for series returned from the TRI-Service
 */
public class Series extends JsonEntityWithLinks {

    public String title;
    public List<Contributor> contributors;
    public List<String> genres;
    public String originalRelease;
    public String synopsis;

    /**
     * Fetches the Series stored at the Uri given
     *
     * @param uri The uri pointing to a Series object
     * @return The series object fetched
     */
    public static Series get(Uri uri) {
        VolleyDownloader<Series> helper = new VolleyDownloader<Series>();
        // Parses the response as a Series. uri must not be null, since toString is called on it.
        return helper.getObjectAndBlock(uri.toString(), Series.class);
    }
}
