package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

/**
 * Class representing response from twitter search
 */
public class TwitterSearchResult extends JsonEntity{
    /**
     * Stays null when the response has no results field.
     */
    public List<Tweet> results;
}
