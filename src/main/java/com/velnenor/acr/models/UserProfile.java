package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 * Class representing the user profile, with downprofiling statistics
 */
public class UserProfile extends JsonEntityWithLinks {

    /**
     * Stays null if the profile JSON has no statistic.
     */
    public Statistic statistic;

    /**
     * Fetches a UserProfile with given Uri
     *
     * @param uri The Uri to fetch from
     * @return An instance of UserProfile
     */
    public static UserProfile fetch(Uri uri) {
        VolleyDownloader<UserProfile> volleyDownloader = new VolleyDownloader<UserProfile>();
        // Parses the response as a UserProfile. uri must not be null, since toString is called on
        // it.
        return volleyDownloader.getObjectAndBlock(uri.toString(), UserProfile.class);
    }
}
