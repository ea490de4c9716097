/*
 * A debug dialog that fills a fixed layout with app version, OS release, screen, country, server
 * account, login and discovery URL details, all read when its view is created. show() adds it
 * under TAG only when no fragment with that tag is already present, and each getter falls back to
 * a placeholder such as "Unknown" or "Not logged in" instead of leaving a field blank. The server
 * user id and token share one AuthData lookup, which is cached in mAuthData for the life of the
 * fragment instance.
 */
package com.velnenor.trackidcommon.debug;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;
import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.FacebookHelper;
import com.velnenor.trackidcommon.util.SENHelper;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 * A dialog fragment to show useful version info.
 */
public class BuildInfoFragment extends DialogFragment {

    /**
     * Used by show() both to look for an existing dialog and to add the new one, so only one copy
     * is on screen at a time.
     */
    public static final String TAG = "build_info";

    // Retained in memory for the duration of the process
    public static String entourageVersion = "";
    /**
     * Both values are shown exactly as they stand when the view is created, so they appear empty
     * unless something has assigned them first.
     */
    public static String productVersion = "";

    /**
     * Cached result of getUserAuthData(); it stays null while the lookup cannot be done, so later
     * calls try again.
     */
    private AuthData mAuthData;

    /**
     * Create a new instance of BuildInfoFragment
     *
     * @return The instance.
     */
    public static BuildInfoFragment newInstance() {
        return new BuildInfoFragment();
    }

    /**
     * Convenience method for showing the dialog.
     *
     * @param fm The FragmentManager to use.
     */
    public static void show(FragmentManager fm) {
        // A null manager does nothing, and an already showing dialog is not stacked a second time,
        // for example on a double tap.
        if (fm != null && fm.findFragmentByTag(TAG) == null) {
            BuildInfoFragment fragment = newInstance();
            fragment.show(fm, TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.build_info_fragment, container, false);

        // Uses the dialog created by DialogFragment, so the fragment is expected to be shown as a
        // dialog, as show() does.
        getDialog().setTitle("Build Information");

        ((TextView)view.findViewById(R.id.version_name_text)).setText(getVersionName());
        ((TextView)view.findViewById(R.id.version_code_text)).setText(getVersionCode());

        ((TextView)view.findViewById(R.id.sdk_version_text)).setText(Build.VERSION.RELEASE);

        ((TextView)view.findViewById(R.id.ixdavan_sdk_version_text)).setText(entourageVersion);
        ((TextView)view.findViewById(R.id.ixdavan_product_version_text)).setText(productVersion);

        ((TextView)view.findViewById(R.id.screen_density_text)).setText(getScreenDensity());
        ((TextView)view.findViewById(R.id.screen_size_text)).setText(getScreenSize());

        ((TextView)view.findViewById(R.id.country_code_text)).setText(getCountryCode());

        ((TextView)view.findViewById(R.id.server_user_id_text)).setText(getServerUserId());
        ((TextView)view.findViewById(R.id.server_user_token_text)).setText(getServerUserToken());
        ((TextView)view.findViewById(R.id.user_id_text)).setText(getUserId());
        ((TextView)view.findViewById(R.id.access_token_text)).setText(getAccessToken());
        ((TextView)view.findViewById(R.id.discovery_url_text)).setText(getDiscoveryUrl());
        return view;
    }

    private String getVersionName() {
        // Kept as the result if the lookup of the app's own package throws NameNotFoundException.
        String version = "Unknown";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {/* ignore */}
        return version;
    }

    private String getVersionCode() {
        String version = "Unknown";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Converted to a String because TextView.setText(int) would treat the number as a
            // resource id.
            version = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {/* ignore */}
        return version;
    }

    private String getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the listed density buckets get a qualifier name; any other value, such as an
        // in-between density like 420 dpi, falls through to "Unknown".
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_TV:
                return "tvdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "xxxhdpi";
        }
        return "Unknown";
    }

    /**
     * @return The size string.
     */
    private String getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Pixels are divided by the density scale and truncated to whole dp, e.g. 1080x1920 px at
        // density 3.0 gives "360x640 dp".
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        int widthDp = (int) (metrics.widthPixels / metrics.density);

        return String.valueOf(widthDp) + "x" + String.valueOf(heightDp) + " dp";
    }

    /**
     * @return The country code.
     */
    private String getCountryCode() {
        // A missing ConfigManager and an empty code both end in "Unknown".
        ConfigManager config = ConfigManager.getInstance();
        if (config != null) {
            String code = config.getCountryCode();
            if (!TextUtils.isEmpty(code)) {
                return code;
            }
        }
        return "Unknown";
    }


    private AuthData getUserAuthData() {
        // The lookup runs only when nothing is cached and UserApiManager is ready; it finds the
        // "activities.music" link and asks AuthenticationManager for the access data keyed by that
        // link's href.
        if (mAuthData == null && UserApiManager.isInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel("activities.music");
            AuthenticationManager auth = AuthenticationManager.getInstance();
            if (link != null && !TextUtils.isEmpty(link.href) && auth != null) {
                mAuthData = auth.getAccessData(link.href);
            }
        }

        return mAuthData;
    }

    private String getServerUserToken() {
        AuthData authData = getUserAuthData();
        // Called together with getServerUserId(), so the second call reuses the AuthData cached by
        // the first.
        return authData != null && !TextUtils.isEmpty(authData.token) ? authData.token : "Unknown";
    }

    private String getServerUserId() {
        AuthData authData = getUserAuthData();
        return authData != null && !TextUtils.isEmpty(authData.user_id) ? authData.user_id : "Unknown";
    }

    private String getUserId() {
        final Session session = Session.getActiveSession();
        // An opened Facebook session takes precedence and yields the profile id tagged "(FB)";
        // otherwise a SEN login, checked against the current activity (null once detached), yields
        // the username tagged "(SEN)".
        if (session != null && session.isOpened()) {
            return FacebookHelper.getProfileId() + " (FB)";
        } else {
            SENHelper senSession = SENHelper.getInstance();
            Activity activity = getActivity();
            if (senSession != null && activity != null && senSession.isLoggedIn(activity)) {
                return SENHelper.getInstance().getUsername() + " (SEN)";
            }
        }

        return "Not logged in";
    }

    private String getAccessToken() {
        // Same order as getUserId(): the Facebook token is preferred, then the SEN token, and
        // otherwise "Not logged in".
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            return session.getAccessToken() + " (FB)";
        } else {
            SENHelper senSession = SENHelper.getInstance();
            Activity activity = getActivity();
            if (senSession != null && activity != null && senSession.isLoggedIn(activity)) {
                return SENHelper.getInstance().getAccessToken() + " (SEN)";
            }
        }
        return "Not logged in";
    }

    private String getDiscoveryUrl() {
        // TextUtils.isEmpty treats both null and "" as missing, so either shows "Unknown".
        String discoveryUrl = ServerApiManager.getDiscoveryUrl();
        return TextUtils.isEmpty(discoveryUrl) ? "Unknown" : discoveryUrl;
    }
}
