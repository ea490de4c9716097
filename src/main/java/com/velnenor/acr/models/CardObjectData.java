package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * One entry of a card: its text, airing start and end (epoch seconds, as text) and its links
 * (target, channel, rating, image).
 */
public class CardObjectData extends JsonEntityWithLinks {
    private String text;
    private String start;
    private String end;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
