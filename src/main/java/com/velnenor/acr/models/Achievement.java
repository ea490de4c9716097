/*
 * Plain JSON model for one achievement entry, holding only its id and title.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class Achievement extends JsonEntityWithLinks {

    public String id = null;
    public String title = null;

    public Achievement() {}

}
