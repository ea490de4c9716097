package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Class representing the properties for a user in the TRI-Service
 */
public class TVProperties extends JsonEntity {

    /**
     * numberOfProviders is a primitive and reads 0 when absent.
     */
    public String gridSetupType;
    public int numberOfProviders;

}
