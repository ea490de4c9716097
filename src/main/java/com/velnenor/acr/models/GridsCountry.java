package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Representation of the "country" object from a grids endpoint response
 */
public class GridsCountry extends JsonEntityWithLinks {
    /**
     * Alpha-2 Country code
     */
    public String countryCode;

    /**
     * Full country name
     */
    public String name;

    /**
     * Provider category identifier
     */
    public String gridSetupType;

    /**
     * Taken from the response as is; nothing here checks it against the downloaded providers.
     */
    public int numberOfProviders;

    /**
     * If TV Teleport is supported for providers in this country
     */
    public boolean teleportEnabled;

    /**
     * Category list
     */
    public List<String> filterCategories;

    public GridsCountry() {
    }

    /**
     * Acquires the Providers for the country
     * 
     * @return a Providers object, or null if there is no provider link
     */
    @JsonIgnore
    public Providers getProviders() {
        // The same provider link Grids uses to build the providers URI.
        Link providerLink = getProviderLink();

        // Without a provider link no request is made.
        if (providerLink == null) {
            return null;
        }

        VolleyDownloader<Providers> helper = new VolleyDownloader<Providers>();

        // Returns the parsed providers directly; the caller waits for the download.
        return helper.getObjectAndBlock(providerLink.href, Providers.class);
    }
}
