/*
 * Loads the UserProfile on a background thread from the "URL_KEY" string in the argument Bundle.
 * The day/night, empty-state and top-genres fragments in this package all create it through their
 * loader factories.
 */
package com.velnenor.acr.profile;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.acr.models.UserProfile;

/**
 * Fetches UserProfile information for the current user.
 */
public class ProfileLoader extends AsyncTaskLoader<UserProfile> {
    private String mUrl = null;

    public ProfileLoader(Context context, Bundle args) {
        super(context);

        if (args != null) {
            mUrl = args.getString("URL_KEY");
        }
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between loads, so each start runs a new fetch.
        forceLoad();
    }

    @Override
    public UserProfile loadInBackground() {
        UserProfile userProfile = null;

        if (!TextUtils.isEmpty(mUrl)) {
            userProfile = UserProfile.fetch(Uri.parse(mUrl));
        }

        return userProfile;
    }
}
