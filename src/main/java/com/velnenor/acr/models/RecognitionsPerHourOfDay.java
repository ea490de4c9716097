package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * The user's recognitions counted per hour of the day: h0 is 00:00-00:59, h23 is 23:00-23:59.
 */
public class RecognitionsPerHourOfDay extends JsonEntity {
    public int h0, h1, h2, h3, h4, h5, h6, h7, h8, h9, h10, h11;
    public int h12, h13, h14, h15, h16, h17, h18, h19, h20, h21, h22, h23;
}
