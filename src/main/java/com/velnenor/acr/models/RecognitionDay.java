package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Class representing a recognition (track or show) for one day
 */
public class RecognitionDay extends JsonEntity {

    /**
     * count is a primitive int and defaults to 0.
     */
    public String name;
    public int count;
}
