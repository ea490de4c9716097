package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 *  The Enablers object is a part of the "CountryDetails" object.
 */
public class Enablers extends JsonEntity {
    /**
     * Groups the country's auth and feature switches.
     */
    public Auth auth;
    public Features features;
}
