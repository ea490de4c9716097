package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Class representing a region in the TRI-Service
 */
public class Region extends JsonEntityWithLinks {

    public int numberOfProviders;
    public String id;

    /**
     * Fetches the info for regions
     *
     * @param regionUrl The url to fetch, optionally with a location to return info about that
     * @return A Parsed Regions object
     */
    public static Regions get(String regionUrl) {
        // Returns the Regions wrapper, not a single Region.
        VolleyDownloader<Regions> volleyDownloader = new VolleyDownloader<Regions>();
        return volleyDownloader.getObjectAndBlock(regionUrl, Regions.class);
    }

    /**
     * Gets the list of providers
     *
     * @return the list of providers object
     */
    @JsonIgnore
    public Providers getProviders() {
        // Kept out of JSON binding, so serializing a Region never triggers this download.
        Link providerLink = getProviderLink();
        // A missing provider link, or one without href, returns null without any download.
        if (providerLink == null || providerLink.href == null) {
            return null;
        }
        VolleyDownloader<Providers> volleyDownloader = new VolleyDownloader<Providers>();
        return volleyDownloader.getObjectAndBlock(providerLink.href, Providers.class);
    }

}
