package com.velnenor.trackidcommon.googleanalytics;

/**
 * INTERIM, not the product: the members of the first-commit GoogleAnalyticsHelper that
 * MacaronManager calls, while that class is still out of the build (tracking is off until its
 * initHelper runs, so it sends nothing). DELETE this file when that class is in the build.
 */
public class GoogleAnalyticsHelper {

    private static GoogleAnalyticsHelper mInstance;

    public static synchronized GoogleAnalyticsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleAnalyticsHelper();
        }
        return mInstance;
    }

    public void trackEvent(String category, String action, String label, long value) {
    }
}
