/*
 * Fetches Notifications on a background thread from the "URL_KEY" URL, with the device language
 * appended as a lang query parameter. Each start forces a load, and every load first sleeps two
 * seconds before requesting.
 */
package com.velnenor.acr.profile;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.acr.models.Notifications;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Fetches Notifications information for the current user.
 */
public class ProfileNotificationsLoader extends AsyncTaskLoader<Notifications> {
    private String mUrl = null;

    private static final String LOG_TAG = ProfileNotificationsLoader.class.getSimpleName();

    public ProfileNotificationsLoader(Context context, Bundle args) {
        super(context);

        if (args != null) {
            mUrl = args.getString("URL_KEY");
        }

        String locale = Locale.getDefault().getLanguage();
        // The separator depends on whether the URL already contains a query. A URL ending in /n
        // becomes /n?lang=en, while one ending in /n?a=1 becomes /n?a=1&lang=en.
        if (!TextUtils.isEmpty(locale) && mUrl != null) {
            // Append the language as a query parameter
            if (mUrl.contains("?")) {
                mUrl = mUrl.concat("&");
            } else {
                mUrl = mUrl.concat("?");
            }
            mUrl = mUrl.concat("lang=").concat(locale);
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Notifications loadInBackground() {
        // Stays null when no URL was supplied, and that null is what the loader delivers.
        Notifications notifications = null;

        if (!TextUtils.isEmpty(mUrl)) {
            try {
                // Wait 2 sec before each notifications request.
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "Something went wrong when ProfileNotificationsLoader was sleeping");
            }

            notifications = Notifications.fetch(Uri.parse(mUrl));
        }

        return notifications;
    }
}
