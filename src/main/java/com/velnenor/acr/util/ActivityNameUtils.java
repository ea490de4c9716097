/*
 * Translates fully qualified activity class names into fixed screen-name labels through a static
 * lookup table. initActivityNames fills the table, and getScreenName builds it on demand when it
 * finds it empty, so callers can look up names without initializing first. isParentTrackerActivity
 * compares a class name against the tracker activity alone.
 */
package com.velnenor.acr.util;

import android.text.TextUtils;

import com.velnenor.acr.contributordetails.ContributorActivity;
import com.velnenor.acr.history.HistoryActivity;
import com.velnenor.acr.login.LoginActivity;
import com.velnenor.acr.profile.ProfileActivity;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.settings.SettingsActivity;
import com.velnenor.acr.setup.SetupActivity;
import com.velnenor.acr.soundtracks.SoundtracksActivity;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.acr.tvguide.TvGuideActivity;
import com.velnenor.trackidcommon.util.ListUtils;

import java.util.HashMap;

/**
 * Utils class for AcrActivities
 */
public class ActivityNameUtils {

    /**
     * Shared by all callers and null until initActivityNames runs. It is keyed by Class.getName(),
     * so a lookup needs the package-qualified name: com.velnenor.acr.tracker.TrackerActivity gives
     * tracker_screen.
     */
    private static HashMap<String, String> mActivityNames;

    /**
     * Initiate a HashMap with names of activities
     */
    public static void initActivityNames() {
        // Creates a new map on each call, so calling again discards the old table and rebuilds all
        // eleven entries.
        mActivityNames = new HashMap<String, String>();
        mActivityNames.put(TrackerActivity.class.getName(), "tracker_screen");
        mActivityNames.put(SettingsActivity.class.getName(),
                "settings_screen");
        mActivityNames.put(SetupActivity.class.getName(), "setup_screen");
        mActivityNames.put(ProgramDetailsActivity.class.getName(),
                "details_screen");
        mActivityNames.put(TvGuideActivity.class.getName(), "tvguide_screen");
        mActivityNames.put(ContributorActivity.class.getName(),
                "contributor_screen");
        mActivityNames.put(SoundtracksActivity.class.getName(),
                "soundtracks_screen");
        mActivityNames.put(HistoryActivity.class.getName(), "history_screen");
        mActivityNames.put(TeleportActivity.class.getName(), "teleport_screen");
        mActivityNames.put(LoginActivity.class.getName(), "login_screen");
        mActivityNames.put(ProfileActivity.class.getName(), "profile_screen");
    }

    /**
     * Give the class name of an activity, the screen name that correspond to this activity will
     * be returned.
     *
     * @param activityName Class name of the activity
     * @return Screen name of the given class
     */
    public static String getScreenName(String activityName) {
        // This default is returned only for null or empty input.
        String screenName = "no_screen_name_info";
        if (!TextUtils.isEmpty(activityName)) {
            if (ListUtils.isEmpty(mActivityNames)) {
                initActivityNames();
            }
            // A non-empty name that is missing from the table returns null, not the default
            // string.
            screenName = mActivityNames.get(activityName);
        }
        return screenName;
    }

    public static boolean isParentTrackerActivity(String activityName) {
        // Calls equals on the argument, so a null name throws NullPointerException.
        return activityName.equals(TrackerActivity.class.getName());
    }
}
