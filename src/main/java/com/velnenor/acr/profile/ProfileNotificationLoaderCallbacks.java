/*
 * Connects a LoaderManager to ProfileNotificationsLoader and forwards usable notifications to the
 * context, which also serves as the OnNewAchievementListener. One loaded Notifications list can
 * raise the callback several times, once for each entry that has a title or a description.
 */
package com.velnenor.acr.profile;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.acr.models.Notification;
import com.velnenor.acr.models.Notifications;
import com.velnenor.trackidcommon.util.ListUtils;

/**
 * Loader callbacks that report newly earned badges from profile notifications.
 */
public class ProfileNotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Notifications> {
    private Context mContext = null;

    private OnNewAchievementListener mNewAchievementListener = null;

    public interface OnNewAchievementListener {
        void onNewBadgeEarned(Notification notification);
    }

    public ProfileNotificationLoaderCallbacks(Context context) {
        mContext = context;
        // The context must implement OnNewAchievementListener, otherwise this cast throws
        // ClassCastException at construction.
        mNewAchievementListener = (OnNewAchievementListener)context;
    }

    @Override
    public Loader<Notifications> onCreateLoader(int id, Bundle args) {
        return new ProfileNotificationsLoader(mContext, args);
    }

    @Override
    public void onLoadFinished(Loader<Notifications> loader, Notifications data) {
        if (data != null && !ListUtils.isEmpty(data.data)) {
            for (Notification notification : data.data) {
                // An entry is skipped only when both title and description are empty; either one
                // alone is enough for it to be reported.
                if (notification != null && !(TextUtils.isEmpty(notification.title)
                        && TextUtils.isEmpty(notification.description))) {
                    mNewAchievementListener.onNewBadgeEarned(notification);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Notifications> loader) {

    }
}
