package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3 for Android (not served by any registry): a tracker that keeps
 * the hits it is given in memory instead of sending them, and keeps none while the app is opted
 * out (GoogleAnalytics.setAppOptOut).
 */
public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    /** Sets a field that every later hit of this tracker carries. */
    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    /** Keeps the hit with the tracker's fields; the hit's own values win. */
    public synchronized void send(Map<String, String> params) {
        if (!GoogleAnalytics.isOptedOut()) {
            Map<String, String> hit = new HashMap<String, String>(mFields);
            hit.putAll(params);
            mHits.add(hit);
        }
    }
}
