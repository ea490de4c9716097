package com.velnenor.trackidcommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Settings;

import java.text.DateFormat;
import java.util.Locale;

/**
 * This class contains information about the general common configuration.
 *
 * These things can be runtime defined.
 *
 */
public class ConfigManager {

    /**
     * Null until createInstance has run; later calls to createInstance ignore their context.
     */
    private static ConfigManager sManager = null;
    private final Context mContext;
    private final String mPackageName;
    private DateFormat mDateFormat;

    /**
     * To initialize the manager.
     *
     * @param context The application context.
     * @return The singleton instance of the manager.
     */
    public static synchronized ConfigManager createInstance(Context context) {
        if (sManager == null) {
            sManager = new ConfigManager(context);
        }
        return sManager;
    }

    public static ConfigManager getInstance() {
        return sManager;
    }

    private ConfigManager(Context context){
        // The context is stored as given, so callers should pass the application context.
        mContext = context;
        mPackageName = mContext.getPackageName();
        // The date format is captured once; a later change of locale or system date settings is
        // not reflected.
        mDateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    /**
     * Used to get the country code stored in the shared preferences.
     *
     * @return The two letter iso country code
     */
    public String getCountryCode() {
        return Settings.getSharedPrefsString(mContext, "country-code");
    }

    /**
     * Fallback order: stored code, network ISO, SIM ISO, then the SIM operator. The last is the
     * numeric MCC+MNC string, not a letter code.
     */
    public String getLocatedCountryCode() {
        String cc = getCountryCode();

        if(TextUtils.isEmpty(cc)){
            TelephonyManager manager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            cc = manager.getNetworkCountryIso();
            if (TextUtils.isEmpty(cc)) {
                cc = manager.getSimCountryIso();
                if(TextUtils.isEmpty(cc)){
                    cc = manager.getSimOperator();
                }
            }
        }
        return cc;
    }

    public String getMcc(){
        TelephonyManager manager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = manager.getSimOperator();
        // The MCC is the first three digits: "310260" gives "310", and getMnc gives "260". Shorter
        // values and null are returned unchanged.
        if(mccMnc != null && mccMnc.length() >= 3){
            return mccMnc.substring(0, 3);
        }
        return mccMnc;
    }

    public String getMnc(){
        TelephonyManager manager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mccMnc = manager.getSimOperator();
        if(mccMnc != null && mccMnc.length() >= 3){
            return mccMnc.substring(3);
        }
        return mccMnc;
    }

    /**
     * Used to set the two letter country code. It is stored in lower case.
     *
     * @param countryCode The new two letter iso code.
     */
    public void setCountryCode(String countryCode) {
        // Only store if two sign ISOCode
        if (!TextUtils.isEmpty(countryCode) && countryCode.length() == Config.ISO_3166_1_ALPHA_2) {
            // Locale.ENGLISH keeps lower-casing independent of the device locale, so "SE" always
            // becomes "se". Values of any other length are ignored silently.
            Settings.setSharedPrefsString(mContext, "country-code",
                    countryCode.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Used to get the preferred user language from the default locale.
     *
     * @return The language code of the default locale
     */
    public String getUserLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Get the application platform specific information.
     *
     * @return The platform this application has been build for.
     */
    public String getApplicationPlatform() {
        return Config.APPLICATION_PLATFORM;
    }

    /**
     * Get the application platform specific information for iOS this should be
     * iOS version Android version etc
     *
     * @return The version of the platform.
     */
    public String getApplicationPlatformVersion() {
        return Config.APPLICATION_PLATFORM_VERSION;
    }

    /**
     * Get the string for the build package name.
     *
     * @return The string for the id.
     */
    public String getApplicationId() {
        return mPackageName;
    }

    /**
     * Get the string for the build version.
     *
     * @return The version string of the application, or an empty string if unknown.
     */
    public String getApplicationVersion() {

        String version = "";

        try {
            PackageInfo pInfo = mContext.getPackageManager()
                    .getPackageInfo(mPackageName, 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Unable to get version
        }

        return version;
    }

    /**
     * Get the string for the build model.
     *
     * @return The model of the device.
     */
    public String getDeviceModel() {
        return Config.DEVICE_MODEL;
    }

    /**
     * Get the string for the device manafacturer.
     *
     * @return The manufacturer of the device.
     */
    public String getDeviceManafacturer() {
        return Config.DEVICE_MANUFACTURER;
    }

    public boolean isLoggedInSEN(){
        // getAuthMethod falls back on this flag when no SEN session is active.
        boolean loginStatus = Settings.getSharedPrefsBoolean(mContext,
                "sen-login-status");
        return loginStatus;
    }

    public void setLoggedInSEN(boolean loginStatus){
        Settings.setSharedPrefsBoolean(mContext,
        		"sen-login-status", loginStatus);
    }

    public DateFormat getDateFormat(){
        return mDateFormat;
    }

    /**
     * Stores update mode in the shared preferences
     *
     * @param updateMode UpdateMode string value
     */
    public final void setUpdateMode(String updateMode) {
        Settings.setSharedPrefsString(mContext, "update-mode", updateMode);
    }

    private final String getUpdateMode() {
        return Settings.getSharedPrefsString(mContext, "update-mode");
    }

}
