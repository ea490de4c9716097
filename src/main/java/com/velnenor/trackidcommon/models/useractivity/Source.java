/*
 * Serializable local form of an activity's source, filled from GetSource; airingTime is read when
 * posting TV events.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Link;

import java.io.Serializable;

public class Source implements Serializable {
    public String id;
    public String name;

    public String airingTime;

    public Link imageLink;
    public Link fullLink;
}
