package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * Class representing one of the top channels for a user
 */
public class TopChannel extends JsonEntityWithLinks {

    /**
     * count is a primitive and reads 0 when absent.
     */
    public String id;
    public String name;
    public int count;

}
