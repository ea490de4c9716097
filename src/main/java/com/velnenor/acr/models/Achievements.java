/*
 * Wraps a list of Achievement entries under the JSON key data; fetch hands the URI as a string to
 * a VolleyDownloader to get the parsed list.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

public class Achievements extends JsonEntity {

    public List<Achievement> data;

    public Achievements() {}

    public static Achievements fetch(Uri uri) {
        VolleyDownloader<Achievements> helper = new VolleyDownloader<Achievements>();
        return helper.getObjectAndBlock(uri.toString(), Achievements.class);
    }
}
