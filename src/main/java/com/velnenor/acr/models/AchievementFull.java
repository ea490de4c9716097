/*
 * JSON model for the full details of one achievement, adding a description and an unlock
 * timestamp; fetch hands the URI as a string to a VolleyDownloader and returns the parsed object.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class AchievementFull extends JsonEntityWithLinks {

    public String id = null;
    public String title = null;
    public String description = null;
    /**
     * Stays 0 when the response carries no unlock time.
     */
    public long unlockedTimestamp = 0;

    public AchievementFull() {}

    public static AchievementFull fetch(Uri uri) {
        VolleyDownloader<AchievementFull> helper = new VolleyDownloader<AchievementFull>();
        return helper.getObjectAndBlock(uri.toString(), AchievementFull.class);
    }

}
