package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;

import java.util.List;

/**
 * This class represents a music/soundtrack entry from TRI-Service to allow us to later on present it in a UI
 */
public class Soundtrack extends JsonEntityWithLinks {

    /**
     * The title of the track
     */
    public String title;
    /**
     * The artist of the track
     */
    public String artist;
    /**
     * The links from the Trackid server of the track
     */
    public List<Link> links;

}
