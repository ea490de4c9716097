/*
 * Loads Achievements on a background thread from the URL string passed in the argument Bundle
 * under "URL_KEY". Every start forces a new load, and without a URL the result is null.
 */
package com.velnenor.acr.profile;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.acr.models.Achievements;

/**
 * Fetches Achievements information for the current user.
 */
public class ProfileBadgesLoader extends AsyncTaskLoader<Achievements> {
    private String mUrl = null;

    public ProfileBadgesLoader(Context context, Bundle args) {
        super(context);

        if (args != null) {
            mUrl = args.getString("URL_KEY");
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Achievements loadInBackground() {
        Achievements achievements = null;

        // An absent or empty URL skips the fetch, so the loader delivers null instead of parsing
        // an empty Uri.
        if (!TextUtils.isEmpty(mUrl)) {
            achievements = Achievements.fetch(Uri.parse(mUrl));
        }

        return achievements;
    }
}
