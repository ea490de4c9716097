/*
 * JSON model for a single notification, carrying a title and a description that stay null until
 * set.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class Notification extends JsonEntityWithLinks {

    public String title = null;
    public String description = null;

    public Notification() {}

}
