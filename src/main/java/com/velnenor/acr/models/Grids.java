package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;

import java.util.List;

/**
 * Wrapper for the grids response.
 */
public class Grids extends JsonEntityWithLinks {

    /**
     * List of countries
     */
    public List<GridsCountry> countries;

    /**
     * Retrieves the full providers url for provided country code
     * 
     * @param providedCountryCode the country code to look up, may be null
     * @return the providers url, or null if none was found
     */
    public String getProviderUriTemplate(String providedCountryCode) {
        // A null code returns null without touching the countries list.
        if (providedCountryCode != null) {
            // The countries list must be present when a code is given.
            for (GridsCountry gridsCountry : countries) {
                if (providedCountryCode.equals(gridsCountry.countryCode)) {
                    Link providerLink = gridsCountry.getProviderLink();
                    // The first matching country that has a provider link wins. A match without a
                    // link does not stop the search.
                    if (providerLink != null) {
                        return providerLink.href;
                    }
                }
            }
        }

        return null;
    }

}
