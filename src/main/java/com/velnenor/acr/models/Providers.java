package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

/**
 * Class representing the providers result
 */
public class Providers extends JsonEntity {

    /**
     * Stays null when the response has no providers field.
     */
    public List<Provider> providers;
}
