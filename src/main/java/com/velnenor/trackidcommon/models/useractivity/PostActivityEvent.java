/*
 * Envelope for one posted event, pairing a type string with a formatted timestamp and the data.
 * The two factory methods only preset type, to the music or the TV event type, and callers fill
 * the rest; newInstance uses the TV one for works too.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostActivityEvent extends JsonEntity {
    @JsonIgnore
    public static final String EVENT_TYPE_TV = "com.sony.acr.event.tracktv-v1";
    @JsonIgnore
    public static final String EVENT_TYPE_MUSIC = "com.sony.acr.event.trackmusic-v1";

    public String type;
    public String timestamp;
    public PostActivityData data;

    @JsonIgnore
    public static PostActivityEvent newMusicActivityEvent() {
        PostActivityEvent newObject = new PostActivityEvent();
        newObject.type = EVENT_TYPE_MUSIC;
        return newObject;
    }

    @JsonIgnore
    public static PostActivityEvent newTvActivityEvent() {
        PostActivityEvent newObject = new PostActivityEvent();
        newObject.type = EVENT_TYPE_TV;
        return newObject;
    }
}
