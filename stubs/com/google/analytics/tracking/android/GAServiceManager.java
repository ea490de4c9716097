package com.google.analytics.tracking.android;

/**
 * Stand-in for Google Analytics v3's GAServiceManager: there is no dispatch service here, the
 * trackers keep their hits.
 */
public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }
}
