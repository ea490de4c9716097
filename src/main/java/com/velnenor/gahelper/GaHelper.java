package com.velnenor.gahelper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Applies the user's consent to Google Analytics.
 */
public class GaHelper {

    /**
     * Key of the consent in the default shared preferences. Analytics stays on until the user
     * turns it off, so a missing value counts as consent.
     */
    private static final String PREF_GA_ENABLED = "ga-enabled";

    private GaHelper() {
    }

    /**
     * Reads the stored consent and opts the app in to or out of Google Analytics accordingly.
     *
     * @param context Context.
     */
    public static void readAndSetGaEnabled(Context context) {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_GA_ENABLED, true);
        GoogleAnalytics.getInstance(context).setAppOptOut(!enabled);
    }
}
