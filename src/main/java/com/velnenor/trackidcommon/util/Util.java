package com.velnenor.trackidcommon.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserManager;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Util class is useful when a method needs to be reused within an application.
 */
public class Util {

    private static String mUserAgent = null;

    /**
     * Matches one "{...}" item up to the first '}', so items cannot be nested.
     */
    private static final String TEMPLATE_ITEM_REGEXP = "\\{[^\\}]*\\}";
    private static final String PARAMETER_TEMPLATE_DIVIDER = ",";

    private static final String APP_UPDATE_PLAY_URL_TEMPLATE = "market://details{?id}";
    private static final String APP_UPDATE_WEB_URL_TEMPLATE = "http://play.google.com/store/apps/"
            + "details{?id}";
    private static final String APP_UPDATE_TEMPLATE_PARAM_ID = "id";

    /**
     * The <code>HEADER_USER_AGENT</code> is the token that might be part of an HTTP header.
     */
    public static final String HEADER_USER_AGENT = "User-Agent";
    private static final int AUTO_ROTATION_SCREEN_MIN_DP = 720;

    /**
     * Format date according to the RFC822.
     * <p>The formatter should be simple date format
     * with template: EEE, dd MMM yyyy HH:mm:ss ZZ
     * The formatted date can look like that: Wed, 01 Oct 2014 16:41:21 +0200
     * @param date The date
     * @return The formatted date
     * @throws IllegalArgumentException if given date is null
     */
    public static String formatDateTimeRfc822(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Date cannot be null.");
        }
        return TimeFormatHelper.getInstance().formatDateTimeRfc822(date);
    }

    /**
     * Set the view's own text as html to it and make its links open through a chooser.
     * @param targetView The view to set html to
     */
    public static void setTextViewHTML(TextView targetView) {
        // The view must be non-null here: getText() is called before the null check in the
        // overload.
        setTextViewHTML(targetView, targetView.getText());
    }

    /**
     * Set the string to the html view.
     * @param targetView The view to set html to and linkify links
     * @param htmlText The html as a string
     */
    public static void setTextViewHTML(TextView targetView, String htmlText) {
        setTextViewHTML(targetView, Html.fromHtml(htmlText));
    }

    /**
     * Set the text to the html view and linkify links.
     * @param view The view to set html to
     * @param html The html as a CharSequence
     */
    public static void setTextViewHTML(TextView view, CharSequence html) {
        if (view != null && html != null) {
            SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
            // Start, end and flags are read before the URLSpan is removed, because they are gone
            // once it is removed. The ClickableSpan then takes over the same range and flags, so a
            // tap opens the chooser and not the default link handler.
            URLSpan[] urls = strBuilder.getSpans(0, html.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                int start = strBuilder.getSpanStart(span);
                int end = strBuilder.getSpanEnd(span);
                int flags = strBuilder.getSpanFlags(span);
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Uses the clicked view's context. That context may not be an Activity,
                        // and starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        final Context context = view.getContext();
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                        // Tags the request with this package so a browser can reuse one window for
                        // links from this app.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(Intent.createChooser(intent,
                                null));
                    }
                };
                strBuilder.setSpan(clickable, start, end, flags);
                strBuilder.removeSpan(span);
            }
            view.setText(strBuilder);
        }
    }

    /**
     * Format pending time.
     * <p>The formatter should be simple date format
     * with template: EEE, dd MMM yyyy HH:mm
     * The formatted time can look like that: Wed, 01 Oct 2014 16:41
     * @param date The date to format
     * @return The formatted date
     * @throws IllegalArgumentException if given date is null
     */
    public static String formatPendingTime(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("Date cannot be null.");
        }
        return TimeFormatHelper.getInstance().formatPendingTime(date);
    }

    private static class TimeFormatHelper {

        private static final String TEMPLATE_TIMESTAMP_RFC822 = "EEE, dd MMM yyyy HH:mm:ss ZZ";
        private static final String TEMPLATE_TIMESTAMP_PENDING = "EEE, dd MMM yyyy HH:mm";

        private static TimeFormatHelper sInstance;

        /**
         * SimpleDateFormat keeps mutable state, so each thread gets its own instance. The English
         * locale keeps day and month names in the RFC 822 form whatever the device language is.
         */
        private final ThreadLocal<DateFormat> mRfc822DateFormatter = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat(TEMPLATE_TIMESTAMP_RFC822, Locale.ENGLISH);
            }
        };
        private final ThreadLocal<DateFormat> mPendingFormatter = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                // Shown to the user, so day and month names follow the device locale.
                return new SimpleDateFormat(TEMPLATE_TIMESTAMP_PENDING, Locale.getDefault());
            }
        };

        public static TimeFormatHelper getInstance() {
            if (sInstance == null) {
                sInstance = new TimeFormatHelper();
            }

            return sInstance;
        }

        public String formatDateTimeRfc822(Date date) {
            return mRfc822DateFormatter.get().format(date);
        }

        public String formatPendingTime(Date date) {
            return mPendingFormatter.get().format(date);
        }
    }

    /**
     * This method expands a URI template in the style of RFC 6570.
     * This method currently implements following features of URI Templates. <ul>
     * <li>Simple expansion via "{var}"
     * <li>Query expansion via "{?foo,bar}"
     * <li>Query continuation via "{&foo,bar}"
     * </ul>
     * Each "{...}" item is replaced by the URL encoded values given for its names;
     * names without a given value are left out.
     * @param uriTemplate The uri template.
     * @param keyVals The names and values of the uri template elements (keys and values are
     *            both String)
     * @return parsed URI (a null value is substituted as "null")
     */
    public static Uri templateUri(String uriTemplate, String ... keyVals) {

        //parse parameters
        Map<String, String> map = new HashMap<String, String>();
        // Reads arguments as name/value pairs. A trailing name without a value is ignored, and
        // only values are URL encoded, not names. Example: ("id", "a b") maps id to "a+b".
        for (int i = 0; i < keyVals.length - 1; i += 2) {
            String encoded;

            if (keyVals[i + 1] != null) {
                try {
                    encoded = URLEncoder.encode(keyVals[i + 1], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    //couldn't encode it, use the raw value
                    encoded = keyVals[i + 1];
                }
            } else {
                encoded = "null";
            }
            map.put(keyVals[i], encoded);
        }

        Pattern pattern = Pattern.compile(TEMPLATE_ITEM_REGEXP);
        Matcher matcher = pattern.matcher(uriTemplate);
        StringBuilder sb = new StringBuilder();
        int start;
        int lastAppend = 0;

        while (matcher.find()) {
            start = matcher.start();
            sb.append(uriTemplate.substring(lastAppend, start));
            sb.append(doTemplate(matcher.group(), map));
            // Same as matcher.end(). Text between items is copied unchanged.
            lastAppend = start + matcher.group().length();
        }

        int end = uriTemplate.length();
        if (lastAppend < end) {
            sb.append(uriTemplate.substring(lastAppend, end));
        }

        return Uri.parse(sb.toString());
    }

    /**
     * Expands one "{...}" item. A leading '?' starts the output with "?" before the first name
     * that has a value, a leading '&' starts it with "&", and other items are plain values. Names
     * without a value are skipped, so "{?a,b}" with only b given yields "?b=2", and with neither
     * given yields "".
     */
    private static String doTemplate(String group, Map<String, String> map) {
        StringBuilder sb = new StringBuilder("");
        String[] elements = null;
        boolean addAmp = false;
        boolean isQueryParam = true;
        boolean isQuestionMark = false;

        if (group.length() > 2 && group.charAt(1) == '?') {
            isQuestionMark = true;
            elements = group.substring(2, group.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        } else if (group.length() > 2 && group.charAt(1) == '&') {
            addAmp = true;
            elements = group.substring(2, group.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        } else if (group.length() > 1) {
            // Any regex match is at least "{}" long, so this branch always applies to plain items.
            // Their values are joined with no separator: "{a,b}" with a=1 and b=2 gives "12".
            isQueryParam = false;
            elements = group.substring(1, group.length() - 1).split(
                    PARAMETER_TEMPLATE_DIVIDER);
        }

        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                String element = elements[i];

                if (map.containsKey(element)) {

                    if (isQuestionMark) {
                        isQuestionMark = false;
                        sb.append("?");
                    }

                    if (isQueryParam) {
                        if (addAmp) {
                            sb.append("&");
                        }
                        sb.append(element);
                        sb.append("=");
                        // Every later name in this item is joined with '&', whether the item began
                        // with '?' or '&'.
                        addAmp = true;
                    }
                    sb.append(map.get(element));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Check if the device is online.
     * @param context - Context
     * @return true if online, otherwise false
     */
    public static final boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return ni == null ? false : ni.isConnected();
    }

    /**
     * Add the URI to app in play store by app ID.
     * @param context Context
     * @param appId application ID
     * @return application play Intent in case of successful validation of the URI, null otherwise
     */
    public static Intent getApplicationPlayIntent(Context context, String appId) {
        final Intent nativeAppIntent = new Intent(Intent.ACTION_VIEW,Util
                .templateUri(APP_UPDATE_PLAY_URL_TEMPLATE,
                        APP_UPDATE_TEMPLATE_PARAM_ID, appId));

        // Prefers the store app's market: scheme. If nothing handles it, the web URL is tried, and
        // null is returned when neither resolves. A null appId becomes "id=null".
        if (nativeAppIntent
                .resolveActivity(context.getPackageManager()) == null) {

            // If app store was not found, use browser as a fallback.
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Util
                    .templateUri(APP_UPDATE_WEB_URL_TEMPLATE,
                            APP_UPDATE_TEMPLATE_PARAM_ID, appId));

            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                return browserIntent;
            }
            return (null);
        } else {
            return nativeAppIntent;
        }
    }

    /**
     * Get the User Agent for this device.
     * @return The user agent. Never <code>null</code>.
     */
    public static String getUserAgent() {
        // Before createUserAgent has run, callers get this placeholder.
        return mUserAgent != null ? mUserAgent : "unknown/unknown";
    }

    /**
     * Create a user agent for this device.
     * The user agent looks like:
     * <i>[application_info] ([os_info; model_info])</i>
     * @param context The application context
     */
    public static synchronized void createUserAgent(final Context context) {
        // If the package lookup fails after the label was read, the label is kept without a
        // version. A null versionName is appended as "null".
        String mAppInfo = "unknown/unknown";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

            mAppInfo = pm.getApplicationLabel(appInfo).toString();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            mAppInfo += "/" + packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Keep the application info gathered so far.
        }

        String mOsInfo = "Android/" + Build.VERSION.RELEASE;
        String mModelInfo =  Build.MANUFACTURER + "/" + Build.MODEL;

        StringBuilder sb = new StringBuilder();
        Formatter formatter = null;
        try {
            // Locale.US keeps the format independent of the device locale. Example result:
            // "Label/1.2 (Android/4.4; Maker/Model)".
            formatter = new Formatter(sb, Locale.US);
            formatter.format("%1$s (%2$s; %3$s)", mAppInfo, mOsInfo, mModelInfo);
        } finally {
            if (null != formatter) {
                formatter.close();
            }
        }
        mUserAgent = sb.toString();
    }

    /**
     * Returns formatted channel airing time.
     * @param startTime Start time in milliseconds from 1/1/1970
     * @param endTime End time in milliseconds from 1/1/1970
     * @param context The current context
     * @return String formattedAiringTime
     */
    public static String getAiringText(long startTime, long endTime, Context context) {
        StringBuilder sb = new StringBuilder();
        // Gives an empty string unless startTime is positive and endTime is not before it. Times
        // follow the user's 12/24-hour setting.
        if (startTime > 0 && endTime >= startTime) {
            DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
            sb.append(df.format(new Date(startTime))).append(" - ").append(df.
                    format(new Date(endTime)));
        }
        return sb.toString();
    }

    /**
     * Returns formatted time.
     * @param time time in milliseconds from 1/1/1970
     * @param context The current context
     * @return String the time
     */
    public static String getTime(long time, Context context) {
        DateFormat df = android.text.format.DateFormat.getTimeFormat(context);
        return (df.format(new Date(time)))+"";
    }

    /**
     * Check if a specific application is installed on the system.
     * @param context application context
     * @param packageName application package name
     * @return true if the app is already installed on the device otherwise false
     */
    public static boolean checkIfApplicationIsInstalled(Context context, String packageName) {
        boolean checker = false;

        if (context != null) {
            Intent mainApps = new Intent(Intent.ACTION_MAIN);
            mainApps.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(
                    mainApps, 0);

            for (ResolveInfo resolveInfo : list) {
                final String pack = resolveInfo.activityInfo.packageName;
                // Matches the exact package name only. Only packages with a
                // launcher activity are seen, and a null packageName matches nothing.
                if (pack != null && pack.equals(packageName)) {
                    checker = true;
                    break;
                }
            }
        }
        return checker;
    }

    /**
     * Check whether some application that support the content sharing action exists on the device.
     * @param context The current context
     * @return boolean True if there is a application to share content to, otherwise false
     */
    public static boolean checkIfShareIntentSupported(Context context) {
        // A null context gives false instead of throwing.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (intent.resolveActivity(context.getPackageManager())
                    != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the device is auto rotation screen.
     * This method checks smallest screen width dp, if the size of width is equal to or larger than
     * auto rotation screen minimum dp, the device is auto rotation screen.
     * @param res The resources
     * @return true if rotation screen otherwise false
     */
    public static boolean isAutoRotationScreen(Resources res) {
        // Smallest width is measured in dp and does not change with orientation, so the result is
        // the same in portrait and landscape.
        return res.getConfiguration().smallestScreenWidthDp >= AUTO_ROTATION_SCREEN_MIN_DP;
    }

    /**
     * Checks whether the external storage is mounted with read and write access.
     * @return true if it is possible to write the external storage, otherwise false
     */
    public static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means read and write access. A read-only mount reports a different state
        // and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checking if it is a Wi-Fi only device.
     * @param context The current context
     * @return true if device is wi-fi only, otherwise false
     */
    public static boolean isWiFiOnly(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            // Reads the hidden service field of ConnectivityManager by reflection.
            // getDeclaredMethod only finds isNetworkSupported if it is declared on the exact
            // runtime class.
            Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).
                    getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager
                    .getClass().getName());

            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("isNetworkSupported", int.class);
            // The device counts as Wi-Fi only when mobile networking is reported as unsupported.
            result = !(Boolean)setMobileDataEnabledMethod
                    .invoke(iConnectivityManager, ConnectivityManager.TYPE_MOBILE);
        } catch (RuntimeException re) {
            result = false;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Checks if user is restrained from modify accounts.
     * @param context Application context
     * @return true if account restrained otherwise false
     */
    @SuppressLint("NewApi")
    public static boolean isRestrictedUser(Context context) {
        boolean isRestricted = false;
        // getUserRestrictions exists from API 18. Older devices always report no restriction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            Bundle bundle = um.getUserRestrictions();
            isRestricted = bundle.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
        }
        return isRestricted;
    }
}
