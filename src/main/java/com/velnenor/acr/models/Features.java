package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * The Features are a part of the "Enablers" object.
 */
public class Features extends JsonEntity {
    /**
     * Primitive flags, so any switch missing from the response reads false.
     */
    public boolean auth;
    public boolean kadokawa;
    public boolean musicTextSearch;
    public boolean musicAudioSearch;
    public boolean musicTrending;
    public boolean tvAudioSearch;
    public boolean tvTeleport;
}
