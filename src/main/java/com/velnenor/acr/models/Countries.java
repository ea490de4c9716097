/*
 * List of Country entries under the JSON key data; getCountries returns that same list, and fetch
 * downloads and parses it from a URI.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

public class Countries extends JsonEntity {

    public List<Country> data;

    public Countries() {

    }

    public List<Country> getCountries() {
        return data;
    }

    public static Countries fetch(Uri uri) {
        VolleyDownloader<Countries> helper = new VolleyDownloader<Countries>();
        return helper.getObjectAndBlock(uri.toString(), Countries.class);
    }
}
