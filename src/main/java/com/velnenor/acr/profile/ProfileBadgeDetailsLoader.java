/*
 * Fetches one AchievementFull in the background from the URL stored under "URL_KEY" in the bundle
 * it is given. No result is cached, so every start fetches again. A missing bundle or an empty URL
 * yields null without any request.
 */
package com.velnenor.acr.profile;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.acr.models.AchievementFull;

/**
 * Retrieve data for an achievement identified by a specific URL.
 */
public class ProfileBadgeDetailsLoader extends AsyncTaskLoader<AchievementFull> {

    /**
     * Stays null when the bundle is null or has no "URL_KEY" entry.
     */
    private String mUrl = null;

    public ProfileBadgeDetailsLoader(Context context, Bundle bundle) {
        super(context);
        if (bundle != null) {
            mUrl = bundle.getString("URL_KEY");
        }
    }

    @Override
    protected void onStartLoading() {
        // forceLoad on every start means returning to the screen triggers a new fetch.
        forceLoad();
    }

    @Override
    public AchievementFull loadInBackground() {
        AchievementFull result = null;

        if (!TextUtils.isEmpty(mUrl)) {
            result = AchievementFull.fetch(Uri.parse(mUrl));
        }

        return result;
    }
}
