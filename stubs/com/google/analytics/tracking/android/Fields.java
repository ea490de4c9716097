package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's hit field names (measurement protocol parameters).
 */
public class Fields {

    public static final String SCREEN_NAME = "&cd";

    static final String HIT_TYPE = "&t";

    private Fields() {
    }

    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
