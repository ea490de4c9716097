package com.velnenor.trackidcommon.googleanalytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.velnenor.gahelper.GaHelper;
import com.velnenor.trackidcommon.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Google analytics helper
 */
public class GoogleAnalyticsHelper {

    // Custom dimension indices
    private static final int INDEX_MODEL = 1;
    /**
     * These must match the custom dimension slots configured for the analytics property. Otherwise
     * the values land in the wrong dimension.
     */
    private static final int INDEX_BUILD_ID = 2;
    private static final int INDEX_SAMPLE_RATE = 3;
    private static final int INDEX_BUILD_TYPE = 4;

    /**
     * Lazily created single instance. getInstance is synchronized, so only one is ever built.
     */
    private static GoogleAnalyticsHelper mInstance;
    private Context mContext;
    private String mSampleRate;
    /**
     * Stays false until initHelper, so tracking calls made before it are skipped. That matters
     * because mContext is still null then.
     */
    private boolean mTrackingEnabled = false;

    public static synchronized GoogleAnalyticsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleAnalyticsHelper();
        }
        return mInstance;
    }

    /**
     * This method has to be called before doing any tracking
     *
     * @param context    The application context
     * @param sampleRate The actual sample rate for that application
     */
    public synchronized void initHelper(Context context, String sampleRate) {
        mContext = context;
        mSampleRate = sampleRate;
        GaHelper.readAndSetGaEnabled(mContext);
        ExceptionReporter exceptionReporter = new ExceptionReporter(EasyTracker.getInstance(mContext),
                GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), mContext);
        // Report uncaught exceptions with thread name and full stack trace
        exceptionReporter.setExceptionParser(new ExceptionParser() {
            @Override
            public String getDescription(String threadName, Throwable throwable) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter, true);
                // A null throwable gives an empty exception text instead of failing.
                if (throwable != null) {
                    throwable.printStackTrace(printWriter);
                }
                return "Thread: " + threadName + ", Exception: " + stringWriter.getBuffer().toString();
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        // Enabled only after the context and reporter are in place.
        mTrackingEnabled = true;
    }


    /**
     * Sets if the tracking is enabled or not.
     *
     * @param enabled True if tracking should be enabled.
     */
    public synchronized void setTrackingEnabled(boolean enabled) {
        mTrackingEnabled = enabled;
    }

    /**
     * Returns the tracker and adds the custom dimensions with model, build id, sample rate and build type.
     * @return The Easy tracker.
     */
    private EasyTracker getTracker() {
        // Dimensions are set again on every call, so each hit carries model, build, sample rate
        // and build type.
        EasyTracker tracker = EasyTracker.getInstance(mContext);
        tracker.set(Fields.customDimension(INDEX_MODEL), Build.MODEL);
        tracker.set(Fields.customDimension(INDEX_BUILD_ID), Build.ID);
        tracker.set(Fields.customDimension(INDEX_SAMPLE_RATE), mSampleRate);
        tracker.set(Fields.customDimension(INDEX_BUILD_TYPE), Build.TYPE);
        return tracker;
    }

    /**
     * Use this method to track a screen view.
     *
     * @param screenName A convenient name of a screen. (ex. tracker_screen, profile_screen, ...)
     */
    public void trackScreenView(String screenName) {
        if (mTrackingEnabled) {
            Tracker tracker = getTracker();
            // This is set on the shared tracker, so the screen name also stays for later hits sent
            // through it.
            tracker.set(Fields.SCREEN_NAME, screenName);
            tracker.send(MapBuilder.createAppView().build());
            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking screen view = " + screenName);
        }
    }

    /**
     * Use this method to tracking an event. Use only the category you can find in GoogleAnalyticsConstants class.
     *
     * @param category The event category (ex. login_logout)
     * @param action   The action (ex. logout)
     */
    public void trackEvent(String category, String action) {
        // No label and a value of 0.
        trackEvent(category, action, null, 0);
    }

    /**
     * Use this method to tracking an event. Use only the category you can find in GoogleAnalyticsConstants class.
     *
     * @param category The event category (ex. recognition)
     * @param action   The action (ex. match)
     * @param label    The label you want to associate with that event (ex. no_image)
     */
    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, 0);
    }

    /**
     * Use this method to tracking an event. Use only the category you can find in GoogleAnalyticsConstants class.
     *
     * @param category The event category (ex. recognition)
     * @param action   The action (ex. match)
     * @param label    The label you want to associate with that event (ex. no_image)
     * @param value    A value (ex. 2, 3)
     */
    public void trackEvent(String category, String action, String label, long value) {
        if (mTrackingEnabled) {
            EasyTracker tracker = getTracker();
            tracker.send(MapBuilder
                    .createEvent(category, action, label, value)
                    .build());
            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking event = " + category + " with the action = " + action
                    + " label = " + label + " with a value = " + value);
        }
    }

    /**
     * Use this method to track a like/dislike action
     *
     * @param category The category you target
     * @param action   the action is a string, we recommend "like" or "dislike"
     * @param label    The label you want to associate with that event
     * @param isLike   if True, set the value to 100, otherwise set the value to 0
     */
    public void trackRateEvent(String category, String action, String label, boolean isLike) {
        // 100 or 0, so the average value of these events is the percentage of likes. For example,
        // 3 likes out of 4 averages 75.
        final long value = isLike ? 100L : 0L;
        if (mTrackingEnabled) {
            EasyTracker tracker = getTracker();
            tracker.send(MapBuilder
                    .createEvent(category, action, label, value)
                    .build());
            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking event = " + category + " with the action = " + action
                    + " label = " + label + " with a value = " + value);
        }
    }

    /**
     * Use this method to track timing.
     *
     * @param category event's category we track (example: recognition)
     * @param intervalMs the number of milliseconds elapsed since some event
     * @param name the name of the timing (example: matching time)
     * @param label additional information about this timing (example: common matching)
     */
    public void trackTimingEvent(String category, Long intervalMs, String name, String label) {
        if (mTrackingEnabled) {
            EasyTracker tracker = getTracker();
            tracker.send(MapBuilder
                    .createTiming(category, intervalMs, name, label)
                    .build());

            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking timing event = " + category + " with the intervalMs = "
                    + intervalMs + " name = " + name + " label = " + label  );
        }
    }

    /**
     * Track activity start in a lifecycle.
     *
     * @param activity Activity to be tracked
     */
    public synchronized void trackActivityStart(Activity activity) {
        if (mTrackingEnabled) {
            getTracker().activityStart(activity);
            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking activity start: " + activity);
        }
    }

    /**
     * Track activity stop in a lifecycle.
     *
     * @param activity Activity to be tracked
     */
    public synchronized void trackActivityStop(Activity activity) {
        if (mTrackingEnabled) {
            getTracker().activityStop(activity);
            Log.d(GoogleAnalyticsConstants.LOG_TAG, "tracking activity stop: " + activity);
        }
    }

    /**
     * To update the GoogleAnalytics value
     * @param startTime The time when the recognition begins
     */
    public static void updateGaMatch(long startTime) {
        // startTime must come from SystemClock.uptimeMillis, or the difference is meaningless. The
        // value is truncated to whole seconds, so 12750 ms becomes 12.
        long elapsedTime = SystemClock.uptimeMillis() - startTime;
        GoogleAnalyticsHelper.getInstance().trackEvent(GoogleAnalyticsConstants.CATEGORY_MATCHING,
                GoogleAnalyticsConstants.ACTION_RECOGNITION_MATCH, GoogleAnalyticsConstants.LABEL_NO_IMAGE,
                elapsedTime / 1000);
    }

    /**
     * To update the GoogleAnalytics value
     * @param startTime The time when the recognition begins
     */
    public static void updateGaNoMatch(long startTime) {
        long elapsedTime = SystemClock.uptimeMillis() - startTime;
        // Unlike updateGaMatch, no label is sent.
        GoogleAnalyticsHelper.getInstance().trackEvent(GoogleAnalyticsConstants.CATEGORY_MATCHING,
                GoogleAnalyticsConstants.ACTION_RECOGNITION_NOMATCH, null,
                elapsedTime / 1000);
    }
}
