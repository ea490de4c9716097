package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph object.
 */
public interface GraphObject {
    Object getProperty(String propertyName);
}
