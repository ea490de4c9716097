/*
 * Holds a provider's id and name on an entity that also carries links.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * Class representing a Provider.
 */
public class Provider extends JsonEntityWithLinks {

    public String id;
    public String name;
}
