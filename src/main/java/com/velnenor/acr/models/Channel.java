/*
 * JSON model of a channel: its id, short and full names, programs URI and Twitter tags.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

public class Channel extends JsonEntityWithLinks {

    public String id;

    public String programsUri;

    public List<String> twitterTags;

    public String shortName;

    public String name;
}
