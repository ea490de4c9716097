package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: builds the fields of one hit.
 */
public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        mMap.put(Fields.HIT_TYPE, hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createEvent(String category, String action, String label,
            Long value) {
        return new MapBuilder("event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createTiming(String category, Long intervalInMilliseconds,
            String name, String label) {
        return new MapBuilder("timing").set("&utc", category)
                .set("&utt", intervalInMilliseconds == null ? null
                        : intervalInMilliseconds.toString())
                .set("&utv", name).set("&utl", label);
    }

    /**
     * Like set below, this method is package-private here, whereas the library's MapBuilder makes
     * both public, so code outside this package cannot call either.
     */
    static MapBuilder createException(String description, boolean fatal) {
        return new MapBuilder("exception").set("&exd", description).set("&exf", fatal ? "1" : "0");
    }

    /** A null value leaves the field out. */
    MapBuilder set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
