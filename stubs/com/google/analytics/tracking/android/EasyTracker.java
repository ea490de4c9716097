package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Analytics v3's EasyTracker: the one shared tracker. An activity start is
 * kept as an app view hit named after the activity.
 */
public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        send(MapBuilder.createAppView().set(Fields.SCREEN_NAME,
                activity.getClass().getCanonicalName()).build());
    }

    public void activityStop(Activity activity) {
    }
}
