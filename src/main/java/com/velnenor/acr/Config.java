/*
 * Holds constants shared across the app: intent extra keys, separator strings, list limits,
 * timeouts in milliseconds, per-country display lists and debug flags. It also provides accessors
 * for the application id, the platform name and the installed version name.
 */
package com.velnenor.acr;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Config {
	public static final String PARENT_ACTIVITY = "parent_activity";
	public static final String VIDEO_IS_PLAYING = "VIDEO_IS_PLAYING";
	public static final String VIDEO_POSITION = "VIDEO_POSITION";
	public static final String SLASH_CHARACTER = "/";
	public static final String COLON_CHARACTER = ":";
	public static final String COMMA_CHARACTER = ",";
	public static final String APPLICATION_TAG = "TrackTV - ";
	public static final String TELEPORT_ID = "TELEPORT_ID";
	public static final String URL_KEY = "URL_KEY";
	public static final String URL_CONTENT_TYPE_KEY = "URL_CONTENT_TYPE_KEY";
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final int CARDS_LIMIT = 10;
	public static final int HISTORY_LIMIT = 30;
    public static final String WHITESPACE_CHARACTER = " ";		
	public static final String MATCH_GN_ID = "MATCH_GN_ID";
	public static final String AIRING_START = "AIRING_START";
	public static final String AIRING_END = "AIRING_END";
	public static final String AIRING_CHANNEL_NAME = "AIRING_CHANNEL";

	public static final long TWITTER_REFRESH_RATE = TimeUnit.SECONDS.toMillis(10);

	public static final String AIRING_CHANNEL_ID = "AIRING_CHANNEL_ID";
	public static final String AIRING_CHANNEL_LINK = "AIRING_CHANNEL_LINK";
	
	public static final String CHANNEL_IMAGE_LINK = "CHANNEL_IMAGE_LINK";

	public static final String IMAGE_MEDIUM = "medium";
	
	public static final String PROGRAM_DATA_DIVIDER = " | ";
	
	/**
	 * Both buffer timeouts are converted to milliseconds: 20 s gives 20000 and 3 s gives 3000.
	 */
	public static final long MATCH_BUFFER_VALIDITY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);
	public static final long MATCH_BUFFER_FIRE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(3);
	
	public static final long ACR_IDENTIFY_ANIMATION_DURATION = TimeUnit.SECONDS.toMillis(3);
	
	//The amount of time to hold on to a wakelock while showing tracker screen.
	public static final long TRACKER_SCREEN_WAKELOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);
	
	/**
	 * 10 minutes converts to 600000 ms.
	 */
	public static final long MACARON_ACTIVITY_KEEP_TRACKING_TIMOUT = TimeUnit.MINUTES.toMillis(10);
	
	/**
	 * The list of countries for which no logo is shown.
	 */
	public static final List<String> noLogoCountries = Collections.unmodifiableList(
			Arrays.asList("jp", "JP"));
	
	/**
	 * Both cases are listed so that a case-sensitive contains matches "jp" and "JP", though not
	 * mixed case such as "Jp". The unmodifiable wrapper makes add or remove throw
	 * UnsupportedOperationException.
	 */
	public static final List<String> noNextOnChannelCountries = Collections.unmodifiableList(
			Arrays.asList("jp", "JP"));
		
	/*
	 * Debug flags. These flags should always be set to false by default.
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;
	/**
	 * Both flags follow BuildConfig.DEBUG, which is Boolean.parseBoolean(null) and therefore
	 * false.
	 */
	public static final boolean THREAD_POLICY_DEBUG = BuildConfig.DEBUG;
	public static final boolean PRINT_LOGS_TO_FILE = false;
	public static final boolean SHOW_TERMS = false;
	public static final boolean MEASURE_IXDAVAN_SDK_STATES = false;

	private static final String APPLICATION_ID = "com.velnenor.acr";
	/**
	 * Used both as the applicationId in the update check and as the Play listing id in the update
	 * notification intent.
	 */
	public static final String getApplicationId() {
		return APPLICATION_ID;
	}
	
	private static final String APPLICTION_PLATFORM = "android";
	public static String getApplicationPlatform() {
		return APPLICTION_PLATFORM;
	}
	
	/**
	 * Reads versionName from the package manager. If the lookup throws NameNotFoundException, the
	 * exception is swallowed and an empty string is returned.
	 */
	public static String getApplicationVersion(Context context) {
		
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
}
