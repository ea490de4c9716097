package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 *  The Auth object is a part of the "Enablers" object.
 */
public class Auth extends JsonEntity {
    /**
     * Primitive flags, so any flag missing from the response reads false.
     */
    public boolean facebook;
    public boolean senNpam;
    public boolean senWeb;
}
