/*
 * Wraps the notifications list found under the JSON key data; fetch downloads it from a URI and
 * parses it into this class.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

public class Notifications extends JsonEntity {

    public List<Notification> data;

    public Notifications() {}

    public static Notifications fetch(Uri uri) {
        VolleyDownloader<Notifications> helper = new VolleyDownloader<Notifications>();
        return helper.getObjectAndBlock(uri.toString(), Notifications.class);
    }
}
