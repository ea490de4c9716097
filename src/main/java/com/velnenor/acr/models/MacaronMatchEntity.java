package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * Base class for full form match data, i.e. detailed information about a given match that has
 * been detected.
 */
public abstract class MacaronMatchEntity extends JsonEntityWithLinks {
    public MacaronMatchEntity() {
    }

    /**
     * When non-null, MacaronMatch.getTitle() shows this instead of the match title.
     */
    public String title;

}
