package com.velnenor.trackidcommon.models;

/**
 * An id of a tracked object at an outside provider.
 */
public class Identifiers extends JsonEntity {
    public String provider;
    public String id;
}
