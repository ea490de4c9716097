package com.velnenor.acr.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velnenor.acr.R;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides methods to set and get the shared preferences used by the app.
 */
public class Settings {

    /**
     * Enum that tells what kind of post code a country allows
     */
    public static enum ProviderSetupType {
        // Unknown setup type.
        unknown,
        // No post code required.
        country,
        // Valid postal number.
        postalcode,
        // Valid region.
        region
    }

    /**
     * Shared preference key for user country code.
     */
    public static final java.lang.String SETTING_USER_COUNTRY_CODE = "user-country-code";
    /**
     * Shared preference key for user zip code.
     */
    public static final String SETTING_USER_ZIP_CODE = "user-zipcode";
    /**
     * Shared preference key for user provider setup type.
     */
    public static final String SETTING_USER_SETUP_TYPE = "user-setup-type";
    /**
     * Shared preference key for user provider id.
     */
    public static final String SETTING_USER_PROVIDER_ID = "user-provider-id";
    /**
     * Shared preference key for list of available regions.
     */
    public static final java.lang.String SETTING_USER_REGION_LIST_HREF = "user-region-list-href";
    /**
     * Shared preference key for user selected region id.
     */
    public static final java.lang.String SETTING_USER_SELECTED_REGIONS_ID = "user-selected-region-id";
    /**
     * Shared preference key for list of available providers.
     */
    public static final java.lang.String SETTING_USER_PROVIDER_LIST_HREF = "user-provider-href";

    /**
     * Shared preference key indicating whether user has disabled teleport feature by global user
     * preferences.
     */
    private static final String SETTING_USER_TELEPORT_ENABLED = "user-teleport-enabled";

    /**
     * Shared preference key indicating whether user has disabled Kadokawa feature by global user
     * preferences.
     */
    private static final String SETTING_USER_KADOKAWA_ENABLED = "user-kadokawa-enabled";

    /**
     * Key for the url indicating whether or not Kadokawa should be enabled. Result will contain
     * whether or not to enable/show things connected to Kadokawa.
     */
    private static final String SETTING_KADOKAWA_COUNTRY_URL = "kadokawa-country-enabled";

    /**
     * Preference key for now href link.
     */
    private static final String SETTING_USER_NOW_HREF = "user-now-href";
    /**
     * Preference key for channels href link.
     */
    private static final String SETTING_USER_CHANNELS_HREF = "user-channels-href";

    /**
     * Preference key for whether the tracking is running or not.
     */
    private static final String SETTING_USER_IS_TRACKING = "is-tracking";

    /**
     * Preference key for tracking the welcome screen dismissed.
     */
    private static final String SETTING_WELCOME_SCREEN_DISMISSED = "welcome-screen-dismissed";

    /**
     * Preference key for tracking setup of user state.
     */
    private static final String SETTING_SETUP_IN_PROGRESS = "setup-in-progress";

    /**
     * Key for settings debug update mode.
     */
    private static final String SETTINGS_DEBUG_UPDATE_MODE = "update-mode";

    /**
     * Key for keeping track of what version of the terms the user has viewed.
     */
    private static final String SETTING_VIEWED_TERMS_VERSION = "viewed-dicslaimer-version";

    /**
     * This method initializes the shared preferences.
     * @param context The current context.
     * @return if the setting could be initialized.
     */
    public static synchronized boolean initializePreferences(Context context) {
        // Synchronized on the Settings class. Returns true only when getInstance returns a
        // non-null instance.
        return com.velnenor.trackidcommon.util.Settings.getInstance(context) != null;
    }

    /**
     * Get information on what terms version the user has viewed.
     * @param context a Context object.
     * @return the version code of the latest viewed terms.
     */
    public static final int getViewedTermsVersion(Context context) {
        // Returns the int last written by setViewedTermsVersion; the value for a never-set key
        // comes from trackidcommon Settings.
        return com.velnenor.trackidcommon.util.Settings.getSharedPrefsInt(context,
                                                                            SETTING_VIEWED_TERMS_VERSION);
    }

    /**
     * Set the version of the terms that the user has viewed.
     * @param context a Context object.
     * @param termsCode the version of the terms.
     */
    public static final void setViewedTermsVersion(Context context, int termsCode) {
        com.velnenor.trackidcommon.util.Settings.setSharedPrefsInt(context,
                                                                     SETTING_VIEWED_TERMS_VERSION,
                                                                     termsCode);
    }

    /**
     * Get the user's language of the device.
     * @return the ISO 639-1 language code.
     */
    public static final String getUserLanguage() {
        // Read from the current default Locale on each call, so it follows later locale changes;
        // nothing is stored.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Get the user's stored country code.
     * @param context a Context object.
     * @return the stored country code.
     */
    public static final String getUserCountryCode(Context context) {
        return com.velnenor.trackidcommon.util.Settings.getSharedPrefsString(context,
                                                                               SETTING_USER_COUNTRY_CODE);
    }

    /**
     * Set the country code of the user.
     * @param context a Context object.
     * @param countryCode the user's country code.
     */
    public static final void setUserCountryCode(Context context, String countryCode) {
        // Null is ignored rather than stored, so this setter cannot clear a saved country code.
        // The other string setters with a null check behave the same way.
        if (countryCode != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context, SETTING_USER_COUNTRY_CODE, countryCode);
        }
    }

    /**
     * Get the user's utc time off set.
     * @return the utc time off set.
     * */
    public static String getUtcOffset() {
        Date date = new Date();
        // getOffset is given the current instant, so daylight saving in effect now is included.
        // Integer division truncates toward zero, so only whole hours remain: UTC+5:30 is 19800000
        // ms and gives "5", UTC-3:30 gives "-3", and UTC+1 during summer time gives "2".
        return String.valueOf(TimeZone.getDefault().getOffset(date.getTime()) / (60 * 60 * 1000));
    }

    /**
     * Get the user regions list href link.
     * @param context a Context object.
     * @return the region list href link.
     */
    public static String getUserRegionsListHref(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsString(context, SETTING_USER_REGION_LIST_HREF);
    }

    /**
     * Set the user regions list href link.
     * @param context a Context object.
     * @param regionProviderHref the value of the regions provider id.
     */
    public static void setUserRegionsListHref(Context context, String regionProviderHref) {
        // Null is dropped, so an earlier list href stays in place.
        if (regionProviderHref != null) {
            com.velnenor.trackidcommon.util.Settings.setSharedPrefsString(context,
                                                         SETTING_USER_REGION_LIST_HREF,
                                                         regionProviderHref);
        }
    }

    /**
     * Set the user selected regions id.
     * @param context a Context object.
     * @param id the selected regions id.
     */
    public static void setUserSelectedRegionId(Context context, String id) {
        if (id != null) {
            com.velnenor.trackidcommon.util.Settings.setSharedPrefsString(context,
                                                         SETTING_USER_SELECTED_REGIONS_ID,
                                                         id);
        }
    }

    /**
     * Get the user selected regions id.
     * @param context a Context object.
     * @return the regions id.
     */
    public static String getUserSelectedRegionId(Context context) {
        // isSetup requires this to be non-empty whenever the setup type is region.
        return com.velnenor.trackidcommon.util.Settings.getSharedPrefsString(context,
                                                   SETTING_USER_SELECTED_REGIONS_ID);
    }

    /**
     * Set the user provider list href link.
     * @param context a Context object.
     * @param providerListHref the provider list href link.
     */
    public static void setUserProviderListHref(Context context, String providerListHref) {
        if (providerListHref != null) {
            com.velnenor.trackidcommon.util.Settings.setSharedPrefsString(context,
                                                         SETTING_USER_PROVIDER_LIST_HREF,
                                                         providerListHref);
        }
    }

    /**
     * Get the user provider list href link.
     * @param context a Context object.
     * @return the provider list href link.
     */
    public static String getUserProviderListHref(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsString(context, SETTING_USER_PROVIDER_LIST_HREF);
    }

    /**
     * Set the user provider setup type.
     * @param context a Context object.
     * @param providerSetupType the setup type..
     */
    public static final void setUserProviderSetupType(Context context, ProviderSetupType
            providerSetupType) {
        // A null type leaves the previously stored type in place, so getUserProviderSetupType
        // keeps returning it.
        if (providerSetupType != null) {
            // Stores the constant's name, which getUserProviderSetupType parses back with valueOf.
            com.velnenor.trackidcommon.util.Settings.setSharedPrefsString(context,
                                                                            SETTING_USER_SETUP_TYPE,
                                                                            providerSetupType
                                                                            .name());
        }
    }

    /**
     * Return the user's setup type to know if to ask for zip or region or not.
     * @param context the Context.
     * @return the provider setup type.
     */
    public static final ProviderSetupType getUserProviderSetupType(Context context) {
        String setupType = com.velnenor.trackidcommon.util.Settings
                .getSharedPrefsString(context, SETTING_USER_SETUP_TYPE);
        // The value was written with name(), so the constant names are the stored format. Renaming
        // or removing a constant makes valueOf throw IllegalArgumentException for values saved
        // earlier. A null string yields unknown.
        return setupType != null
                ? ProviderSetupType.valueOf(setupType)
                : ProviderSetupType.unknown;
    }

    /**
     * Check if country uses zip code or not.
     * @param context the Context.
     * @return if country uses zip code.
     */
    public static boolean countryUsesZipCode(Context context) {
        // False for every type except postalcode, including unknown when no type is stored.
        return ProviderSetupType.postalcode == getUserProviderSetupType(context);
    }

    /**
     * Check if country uses regions or not.
     * @param context the Context.
     * @return if country uses regions.
     */
    public static boolean countryUsesRegions(Context context) {
        // False for every type except region.
        return ProviderSetupType.region == getUserProviderSetupType(context);
    }

    /**
     * Check if setting user zip code is valid.
     * @param context the Context.
     * @return if zip code is valid.
     */
    public static boolean isSettingsZipCodeValid(Context context) {
        // A null stored value counts as invalid, and so does a value saved unchecked by
        // setUserZipCode that is not five digits.
        String zipCode = getUserZipCode(context);
        return isZipCodeValid(zipCode);
    }

    /**
     * Check if zip code is valid.
     * A valid zip code is five digits and nothing else
     * @param zipCode the zip code to be checked.
     * @return if zip code is valid.
     */
    public static boolean isZipCodeValid(String zipCode) {
        boolean valid = false;
        // A valid code is exactly five characters, each passing Character.isDigit. "01234" is
        // valid; "1234", "123456", "12 34" and null are not. isDigit also accepts digits from
        // other scripts, such as Arabic-Indic digits, so those pass too.
        if (zipCode != null && zipCode.length() == 5) {
            for (char c : zipCode.toCharArray()) {
                if (!Character.isDigit(c)) {
                    // Returns false at the first non-digit, since valid is still false at this
                    // point.
                    return valid;
                }
            }
            valid = true;
        }
        return valid;
    }

    /**
     * Get the user country zip code.
     * @param context a Context object.
     * @return the user zip code.
     */
    public static final String getUserZipCode(Context context) {
        return com.velnenor.trackidcommon.util.Settings.getSharedPrefsString(context,
                                                                               SETTING_USER_ZIP_CODE);
    }

    /**
     * Set the user county zip code.
     * @param context a Context object.
     * @param zipCode the zip code to set.
     */
    public static final void setUserZipCode(Context context, String zipCode) {
        // A null zip code is ignored and the old one is kept. Values are stored without
        // validation; isZipCodeValid is applied only when isSetup reads them back.
        if (zipCode != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context, SETTING_USER_ZIP_CODE, zipCode);
        }
    }

    /**
     * Get the user provider id.
     * @param context a Context object.
     * @return the user provider id.
     */
    public static final String getUserProviderId(Context context) {
        return com.velnenor.trackidcommon.util.Settings.getSharedPrefsString(context,
                                                                               SETTING_USER_PROVIDER_ID);
    }

    /**
     * Set the provider id of the user.
     * @param context a Context object.
     * @param providerId the provider id..
     */
    public static final void setUserProviderId(Context context, String providerId) {
        // Together with the country code, this id must be non-empty for isSetup to return true.
        if (providerId != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context, SETTING_USER_PROVIDER_ID, providerId);
        }
    }

    /**
     * Store the now href.
     * @param context the current context
     * @param href the now href
     */
    public static void setUserNowHref(Context context, String href) {
        if (href != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context, SETTING_USER_NOW_HREF, href);
        }
    }

    /**
     * Retrieve the stored now href.
     * @param context the current context
     * @return the now href
     */
    public static String getNowHref(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsString(context, SETTING_USER_NOW_HREF);
    }

    /**
     * Store the channels href.
     * @param context the current context
     * @param href the channels href
     */
    public static void setUserChannelsHref(Context context, String href) {
        if (href != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context, SETTING_USER_CHANNELS_HREF, href);
        }
    }

    /**
     * Retrieve the stored channels href.
     * @param context the current context.
     * @return the channels href.
     */
    public static String getUserChannelsHref(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsString(context, SETTING_USER_CHANNELS_HREF);
    }

    /**
     * Save if Teleport has been enabled/disabled in global settings.
     * @param context the current context
     * @param isTeleportEnabled true if enabled, otherwise false
     */
    public static void setTeleportEnabled(Context context, boolean isTeleportEnabled) {
        com.velnenor.trackidcommon.util.Settings.
                setSharedPrefsBoolean(context, SETTING_USER_TELEPORT_ENABLED, isTeleportEnabled);
    }

    /**
     * Check if Teleport is enabled.
     * @param context the current context.
     * @return true if enabled, otherwise false.
     */
    public static boolean isTeleportEnabled(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsBoolean(context, SETTING_USER_TELEPORT_ENABLED);
    }

    /**
     * Save if Kadokawa has been enabled/disabled in global settings.
     * @param context the current context
     * @param isKadokawaEnabled true if enabled, otherwise false
     */
    public static void setKadokawaEnabled(Context context, boolean isKadokawaEnabled) {
        com.velnenor.trackidcommon.util.Settings.
                setSharedPrefsBoolean(context, SETTING_USER_KADOKAWA_ENABLED, isKadokawaEnabled);
    }

    /**
     * Check if Kadokawa is enabled.
     * @param context the current context.
     * @return true if enabled, otherwise false.
     */
    public static boolean isKadokawaEnabled(Context context) {
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsBoolean(context, SETTING_USER_KADOKAWA_ENABLED);
    }

    /**
     * Save the url for the server to get if kadokawa should be enabled or not from for the user's
     * country.
     * @param context the current context
     * @param kadokawaCountryUrl the url to get status from server
     */
    public static void setKadokawaCountryUrl(Context context, String kadokawaCountryUrl) {
        // Null is ignored, keeping any earlier URL.
        if (kadokawaCountryUrl != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsString(context,
                                         SETTING_KADOKAWA_COUNTRY_URL,
                                         kadokawaCountryUrl);
        }
    }

    /**
     * Get the url for getting whether kadokawa should be enabled or not for the user's country.
     * @param context the current context.
     * @return the url to check for kadokawa country support.
     */
    public static String getKadokawaCountryUrl(Context context) {
        return com.velnenor.trackidcommon.util.Settings
                .getSharedPrefsString(context, SETTING_KADOKAWA_COUNTRY_URL);
    }

    /**
     * Check if we are in the initial setup or not.
     * @param context the application context.
     * @return true if all settings are filled, false if we are in setup.
     */
    public static final boolean isSetup(Context context) {
        //first check if setup is in progress (that is anywhere during the setup process).
        boolean setupIsNotInProgress = !com.velnenor.trackidcommon.util.Settings
                .getSharedPrefsBoolean(context, SETTING_SETUP_IN_PROGRESS);
        // The in-progress flag overrides everything else: while it is true, isSetup returns false
        // even if every value below is already stored.
        if (setupIsNotInProgress) {
            // Check that provider information and country are set
            boolean providerAndCountryIsSet = !TextUtils.isEmpty(getUserCountryCode(context))
                    && !TextUtils.isEmpty(getUserProviderId(context));

            // If postal code region is needed but not set.
            boolean zipCodeIsCorrect = !(countryUsesZipCode(context) && !isSettingsZipCodeValid(context));

            // If the region is needed but the id is not set
            boolean regionIsCorrect = !(countryUsesRegions(context) && TextUtils.isEmpty(
                    Settings.getUserSelectedRegionId(context)));

            // A zip code is required only when the setup type is postalcode, and a region id only
            // when it is region. For unknown and country, the country code and provider id alone
            // decide. TextUtils.isEmpty treats null and "" alike, and each check reads the setup
            // type from storage again.
            return providerAndCountryIsSet && zipCodeIsCorrect && regionIsCorrect;
        } else {
            return false;
        }
    }

    /**
     * Set if setup is in progress or not.
     * @param context a Context object.
     * @param isSetupInProgress true if setup is still in progress.
     */
    public static void setSetupInProgress(Context context, boolean isSetupInProgress) {
        // A null context is silently ignored, here and in the other flag setters that check it.
        // The matching getters pass the context on without a check.
        if (context != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsBoolean(context, SETTING_SETUP_IN_PROGRESS, isSetupInProgress);
        }
    }

    /**
     * Set if tracking is running or not.
     * @param context a Context object.
     * @param isInTrackingState if tracking is running or not.
     */
    public static void setIsInTrackingState(Context context, boolean isInTrackingState) {
        if (context != null) {
            com.velnenor.trackidcommon.util.Settings.
                    setSharedPrefsBoolean(context, SETTING_USER_IS_TRACKING, isInTrackingState);
        }
    }

    /**
     * Get if tracking is running or not.
     * @param context a Context object.
     * @return if tracking is running or not.
     */
    public static boolean getIsInTrackingState(Context context) {
        // Returns the flag last written by setIsInTrackingState; nothing here checks whether
        // tracking is actually running.
        return com.velnenor.trackidcommon.util.Settings.
                getSharedPrefsBoolean(context, SETTING_USER_IS_TRACKING);
    }

    /**
     * Set the setting on whether the welcome screen has been viewed.
     * @param context the current context.
     * @param seen if the welcome screen has been seen or not.
     */
    public static void setWelcomeScreenDismissed(final Context context, boolean seen) {
        if (context != null) {
            com.velnenor.trackidcommon.util.Settings
                    .setSharedPrefsBoolean(context, SETTING_WELCOME_SCREEN_DISMISSED, seen);
        }
    }

    /**
     * Check if the welcome screen has been seen or not.
     * @param context the current context
     * @return if the welcome screen has been seen or not.
     */
    public static boolean hasWelcomeScreenBeenDismissed(final Context context) {
        return com.velnenor.trackidcommon.util.Settings
                .getSharedPrefsBoolean(context, SETTING_WELCOME_SCREEN_DISMISSED);
    }

    /**
     * Get the current setting of match notifications.
     * @param context the current context;
     * @return if match notifications should be shown.
     */
    public static boolean getShowMatchNotifications(Context context) {
        // Reads from the default SharedPreferences directly rather than through trackidcommon
        // Settings, using a key taken from a string resource. When the key has never been written,
        // the result is true, so these notifications start out enabled.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(R.string.pref_key_show_match_notifications),
                true);
    }

    /**
     * Get the current setting of teleport notifications.
     * @param context the current context;
     * @return if teleport notifications should be shown.
     */
    public static boolean getShowTeleportNotifications(Context context) {
        // Uses the same store and the same default of true as getShowMatchNotifications.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(
                context.getResources().getString(R.string.pref_key_show_teleport_notifications),
                true);
    }

    /**
     * Get the update mode.
     * @param context the current context.
     * @return the corresponding String value.
     */
    public static String getUpdateMode(Context context) {
        return com.velnenor.trackidcommon.util.Settings
                .getSharedPrefsString(context, SETTINGS_DEBUG_UPDATE_MODE);
    }

    /**
     * Set the update mode.
     * @param context the current context.
     * @param updateMode the mode to set.
     */
    public static final void setUpdateMode(Context context, String updateMode) {
        // There is no null check here; the value goes to setSharedPrefsString exactly as given.
        com.velnenor.trackidcommon.util.Settings
                .setSharedPrefsString(context, SETTINGS_DEBUG_UPDATE_MODE, updateMode);
    }
}
