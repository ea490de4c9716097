/*
 * Country name and code from the API; null fields are left out when the object is serialized.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Country extends JsonEntityWithLinks {
    public Country() {}

    public String countryName;
    public String countryCode;

    /**
     * Returns countryName as it stands, so it is null when no name was parsed.
     */
    @Override
    public String toString()
    {
        return countryName;
    }
}
