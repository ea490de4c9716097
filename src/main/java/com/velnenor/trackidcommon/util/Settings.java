package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Generic class for read/write from/to storage.
 */
public class Settings {

    public static final String SETTING_SERVER_URL = "server-url";

    public static final String SETTING_COUNTRY_CODE = "country-code";

    /**
     * Root URL of the YouTube Data API that YouTubeSearch uses instead of the default one.
     */
    public static final String SETTING_YOUTUBE_URL = "youtube-url";

    public static final String SETTING_DEBUG_UPDATE_MODE = "update-mode";

    /**
     * All keys share this one private preferences file.
     */
    private static final String SETTINGS_FILE_NAME = "acr-settings";

    private static final String SETTING_ACCOUNT_USER_NAME = "account-user-name";

    private static final String SETTING_FACEBOOK_LOGIN_STATUS = "facebook-login-status";

    public static final String SETTING_AUTHENTICATION_TOKEN = "client-auth2-token";

    public static final String SETTING_SEN_LOGIN_STATUS = "sen-login-status";

    public static final String SETTING_SEN_TOKEN_EXPIRATION = "sen-token-expiration";

    private static final String SETTING_USER_LEARNED_DRAWER = "user-learned-drawer";

    private static final String SETTING_USER_BEEN_WELCOMED = "user-been-welcomed";

    private static final String SETTING_FAIL_REASON = "last-fail-reason";

    /**
     * No separator is added, so the tag reads "TrackId-CommonSettings".
     */
    private static final String LOG_TAG = "TrackId-Common" + Settings.class.getSimpleName();

    /**
     * Cached on the first call with a non-null context; later contexts are ignored.
     */
    private static SharedPreferences sSP = null;

    /**
     * Get helper to read and write setting to storage.
     *
     * @return Storage read and write helper. Can return null.
     */
    public static synchronized SharedPreferences getInstance(Context context) {
        if (sSP == null && context != null) {
            // The application context is used so the cache never holds an Activity.
            sSP = context.getApplicationContext().getSharedPreferences(SETTINGS_FILE_NAME,
                    Context.MODE_PRIVATE);
        }
        // Null only while nothing is cached and the context passed is null.
        return sSP;
    }

    /**
     * Save a String preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @param value   Value to setting.
     */
    public static synchronized void setSharedPrefsString(Context context, String name, String value) {
        if (context != null) {
            // apply() writes to disk in the background; reads right after already see the new
            // value.
            getInstance(context).edit().putString(name, value).apply();
        } else {
            Log.w(LOG_TAG, "Context was null, can not write preference");
        }
    }

    /**
     * Read a String preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @return Value of the preference or null if not set.
     */
    public static synchronized String getSharedPrefsString(Context context, String name) {
        String value = null;
        if (context != null) {
            value = getInstance(context).getString(name, null);
        } else {
            Log.w(LOG_TAG, "Context was null, can not read preference");
        }
        return value;
    }

    /**
     * Save a boolean preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @param value   Value to setting.
     */
    public static synchronized void setSharedPrefsBoolean(Context context, String name,
            boolean value) {
        if (context != null) {
            getInstance(context).edit().putBoolean(name, value).apply();
        } else {
            Log.w(LOG_TAG, "Context was null, can not write preference");
        }
    }

    /**
     * Read a boolean preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @return Value of the preference or false if not set.
     */
    public static synchronized boolean getSharedPrefsBoolean(Context context, String name) {
        // False both when unset and when the context is null.
        boolean value = false;
        if (context != null) {
            value = getInstance(context).getBoolean(name, false);
        } else {
            Log.w(LOG_TAG, "Context was null, can not read preference");
        }
        return value;
    }

    /**
     * Save an int preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @param value   Value to setting.
     */
    public static synchronized void setSharedPrefsInt(Context context, String name, int value) {
        if (context != null) {
            getInstance(context).edit().putInt(name, value).apply();
        } else {
            Log.w(LOG_TAG, "Context was null, can not write preference");
        }
    }

    /**
     * Read an int preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @return Value of the preference, 0 if not set or -1 if context is null.
     */
    public static synchronized int getSharedPrefsInt(Context context, String name) {
        // -1 marks a null context and 0 marks unset; a stored 0 cannot be told apart from unset.
        int value = -1;
        if (context != null) {
            value = getInstance(context).getInt(name, 0);
        } else {
            Log.w(LOG_TAG, "Context was null, can not read preference");
        }
        return value;
    }

    /**
     * Save an long preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @param value   Value to setting.
     */
    public static synchronized void setSharedPrefsLong(Context context, String name, long value) {
        if (context != null) {
            getInstance(context).edit().putLong(name, value).apply();
        } else {
            Log.w(LOG_TAG, "Context was null, can not write preference");
        }
    }

    /**
     * Read an long preference.
     *
     * @param context Context.
     * @param name    Name of the preference.
     * @return Value of the preference, 0 if not set or -1 if context is null.
     */
    public static synchronized long getSharedPrefsLong(Context context, String name) {
        // Same rule as ints; SENHelper treats both 0 and -1 as having no expiration.
        long value = -1;
        if (context != null) {
            value = getInstance(context).getLong(name, 0);
        } else {
            Log.w(LOG_TAG, "Context was null, can not read preference");
        }
        return value;
    }

    /**
     * Save the user name to preference.
     *
     * @param context Context.
     * @param accountName User account name.
     */
    public static void setAccountUserName(Context context, String accountName) {
        // Shares the single settings file with every other key here.
        Settings.setSharedPrefsString(context, SETTING_ACCOUNT_USER_NAME, accountName);
    }

    /**
     * Retrieve the user name from shared preference.
     *
     * @param context Context.
     * @return User's account name.
     */
    public static String getAccountUserName(Context context) {
        return Settings.getSharedPrefsString(context, SETTING_ACCOUNT_USER_NAME);
    }

    /**
     * Save the facebook connection status to preference.
     *
     * @param context Context.
     * @param connected Connection status.
     */
    public static void setFacebookConnected(Context context, boolean connected) {
        Settings.setSharedPrefsBoolean(context, SETTING_FACEBOOK_LOGIN_STATUS, connected);

    }

    /**
     * Informs whether user has already connected the app to facebook.
     *
     * @param context Context.
     * @return Whether the stored facebook connection status is set.
     */
    public static boolean isFacebookConnected(Context context) {
        return Settings.getSharedPrefsBoolean(context, SETTING_FACEBOOK_LOGIN_STATUS);
    }

    public static void setUserLearnedDrawer(Context context, boolean learnedDrawer) {
        Settings.setSharedPrefsBoolean(context, SETTING_USER_LEARNED_DRAWER, learnedDrawer);
    }

    /**
     * Informs whether user has been welcomed to the application or not
     *
     * @param context Context
     * @return Whether user has been welcomed to the application or not
     */
    public static boolean isUserBeenWelcomed(Context context) {
        return Settings.getSharedPrefsBoolean(context, SETTING_USER_BEEN_WELCOMED);
    }

    /**
     * Sets the information whether user has been welcomed to the application or not
     *
     * @param context Context
     */
    public static void setUserBeenWelcomed(Context context, boolean userBeenWelcomed) {
        Settings.setSharedPrefsBoolean(context, SETTING_USER_BEEN_WELCOMED, userBeenWelcomed);
    }

    public static boolean isUserLearnedDrawer(Context context) {
        return Settings.getSharedPrefsBoolean(context, SETTING_USER_LEARNED_DRAWER);
    }

    /**
     * Public way to store the last reason to fail in plain ints.
     *
     * @param context Context
     * @param reason  Fail reason
     */
    public static void setLastFailReason(Context context, int reason) {

        // A reason of 0 reads back the same as no reason stored.
        setSharedPrefsInt(context, SETTING_FAIL_REASON, reason);
    }

    /**
     * Get the last registered reason for fail.
     *
     * @param context Context
     * @return Last fail reason, 0 if not set or -1 if context is null.
     */
    public static int getLastFailReason(Context context) {

        return getSharedPrefsInt(context, SETTING_FAIL_REASON);
    }

    /**
     * Removes a preference from the shared preference
     *
     * @param context Context
     * @param key     Preference key in preference file.
     */
    public static synchronized void removePreference(Context context, String key) {
        if (context != null) {
            // Removing a key that is not there leaves the file unchanged.
            getInstance(context).edit().remove(key).apply();
        } else {
            Log.w(LOG_TAG, "Context was null, can not remove preference");
        }
    }

    /**
     * Retrieve all saved preferences for debug purposes
     *
     * @param context
     * @return
     *
     */
    public static synchronized Map<String, ?> getAllPreferences(Context context) {
        // Null when the context is null.
        Map<String, ?> map = null;
        if (context != null) {
            map = getInstance(context).getAll();
        }
        return map;
    }
}
