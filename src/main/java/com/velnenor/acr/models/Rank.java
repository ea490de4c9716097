package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Class representing the ranking for a TV-program
 */
public class Rank extends JsonEntity {

    /**
     * rank is a primitive int, so a missing rank reads as 0.
     */
    public String provider;
    public String image;
    public int rank;

}
