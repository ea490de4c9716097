/*
 * Compile-time constants shared across the library: the log tag prefix, loader bundle keys, the
 * platform name, and the device's SDK level, model and manufacturer, read from android.os.Build
 * when the class initialises.
 */
package com.velnenor.trackidcommon;

import android.os.Build;

public class Config {

    // General purpose
    public static final int ISO_3166_1_ALPHA_2 = 2;

    public static final String GLOBAL_CODE = "all";

    // Loader fragment keys
    public static final String URL_KEY = "URL_KEY";
    public static final String URL_CONTENT_TYPE_KEY = "URL_CONTENT_TYPE_KEY";
    public static final String LOADER_ID_KEY = "LOADER_ID_KEY";

    // DEBUG Flag
    public static final boolean DEBUG = false;

    // General App Config (Log, Api calls etc)
    public static final String APPLICATION_TAG = "TrackId-Common";

    public static final String APPLICATION_PLATFORM = "android";

    /**
     * SDK_INT as decimal text, so level 19 becomes "19".
     */
    public static final String APPLICATION_PLATFORM_VERSION = String
            .valueOf(Build.VERSION.SDK_INT);

    // API Call arguments
    public static final String DEVICE_MODEL = Build.MODEL;

    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
}
