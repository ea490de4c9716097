/*
 * Per-country settings: code, name, the Enablers tree of auth and feature flags, and TV
 * properties; fetch downloads and parses one from a URI.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class CountryDetails extends JsonEntityWithLinks {
    public String countryCode;
    public String countryName;
    public Enablers enablers;
    public TVProperties tvProperties;

    public CountryDetails() {}

    public static CountryDetails fetch(Uri uri) {
        VolleyDownloader<CountryDetails> helper = new VolleyDownloader<CountryDetails>();
        return helper.getObjectAndBlock(uri.toString(), CountryDetails.class);

    }

}
