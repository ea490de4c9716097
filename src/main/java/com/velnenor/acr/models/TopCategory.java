package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Class representing one of the top categories for a user
 */
public class TopCategory extends JsonEntity {

    /**
     * count is a primitive and reads 0 when absent.
     */
    public String id;
    public String name;
    public int count;
}
