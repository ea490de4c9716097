package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for regions in the TRI-Service
 */
public class Regions extends JsonEntityWithLinks {

    /**
     * Starts empty, so callers get an empty list rather than null when the JSON has no regions
     * field.
     */
    public List<Region> regions = new ArrayList<Region>();
}
