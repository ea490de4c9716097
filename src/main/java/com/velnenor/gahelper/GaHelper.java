package com.velnenor.gahelper;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.velnenor.legal.LegalDisclaimerActivity;

/**
 * Applies the user's consent to Google Analytics.
 */
public class GaHelper {

    private GaHelper() {
    }

    /**
     * Reads the stored consent, the accepted legal disclaimer that carries the analytics notice,
     * and opts the app in to Google Analytics with it or out without it.
     *
     * @param context Context.
     */
    public static void readAndSetGaEnabled(Context context) {
        GoogleAnalytics.getInstance(context)
                .setAppOptOut(!LegalDisclaimerActivity.isDisclaimerAccepted(context));
    }
}
