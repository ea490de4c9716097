package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * class representing a top genre for a user
 */
public class TopGenres extends JsonEntity {

    /**
     * count is a primitive and reads 0 when absent.
     */
    public String id;
    public String name;
    public int count;
}
