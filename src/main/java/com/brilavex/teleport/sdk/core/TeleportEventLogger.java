/*
 * Builds analytics events for airings and modules. Each public method picks an event name and
 * wraps one identifier in a fresh JSONObject: a module id as an int, an airing id as a string,
 * plus a URL for link taps. It then hands the name and payload to logEvent. The methods are static
 * and keep no state, so they can be called in any order.
 */
package com.brilavex.teleport.sdk.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TeleportEventLogger {

	// used for logging event
	private static final String EVENT_SYNC = "airing_synced";
	private static final String EVENT_SYNC_ERROR = "airing_sync_error";
	/**
	 * Display event names are built as this prefix or the module type, followed by the suffix
	 * below, e.g. "custom_module_displayed".
	 */
	private static final String EVENT_DISPLAY_MODULE_CUSTOM_PREFIX = "custom";
	private static final String EVENT_DISPLAY_MODULE_SUFFIX = "_module_displayed";
	private static final String EVENT_MODULE_DOWNLOADED = "module_asset_downloaded";
	private static final String EVENT_MODULE_ERROR = "module_error";
	private static final String EVENT_LINK_TAPPED = "module_link_tapped";
	private static final String TAG_MODULE_ID = "module_id";
	private static final String TAG_AIRING_ID = "airing_id";
	private static final String TAG_URL = "url";

	public static final String TAG_DURATION = "duration";
	public static final String TAG_TIMESTAMP = "timestamp";


	public static void logAiringSync(String airingUuid) {
		logAiringId(EVENT_SYNC, airingUuid);
	}

	public static void logAiringSyncError(String airingUuid) {
		logAiringId(EVENT_SYNC_ERROR, airingUuid);
	}

	/**
	 * Logs nothing when type is null or empty, and a non-empty subType replaces type. Examples:
	 * type "image" with no subType gives "image_module_displayed"; type "html" with subType "poll"
	 * gives "poll_module_displayed"; type "HTML" with no subType gives "custom_module_displayed",
	 * because the html check ignores case.
	 */
	public static void logModuleDisplayed(int moduleId, String type, String subType) {
		StringBuilder event = new StringBuilder();
		if ((!TextUtils.isEmpty(type))) {
			if (!TextUtils.isEmpty(subType)) {
				type = subType;
			}
			if (type.equalsIgnoreCase("html")) {
				event.append(EVENT_DISPLAY_MODULE_CUSTOM_PREFIX);
			} else {
				event.append(type);
			}
			event.append(EVENT_DISPLAY_MODULE_SUFFIX);
			logModuleId(event.toString(), moduleId);
		}
	}

	public static void logModuleAssetDownloaded(int moduleId) {
		logModuleId(EVENT_MODULE_DOWNLOADED, moduleId);
	}

	public static void logModuleError(int moduleId) {
		logModuleId(EVENT_MODULE_ERROR, moduleId);
	}

	public static void logModuleLinkTapped(int moduleId, String url) {
		JSONObject json = getJson(moduleId);
		try {
			json.put(TAG_URL, url);
		} catch (Exception e) {}
		logEvent(EVENT_LINK_TAPPED, json);
	}

	private static void logModuleId(String eventName, int moduleId) {
		logEvent(eventName, getJson(moduleId));
	}

	private static void logAiringId(String eventName, String airingUuid) {
		logEvent(eventName, getJson(airingUuid));
	}

	/**
	 * Any JSONException is swallowed, so callers always get a non-null object, though possibly
	 * without the key.
	 */
	private static JSONObject getJson(int moduleId) {
		JSONObject json = new JSONObject();
		try {
			json.put(TAG_MODULE_ID, moduleId);
		} catch (JSONException e) {}
		return json;
	}

	/**
	 * With a null airingUuid, JSONObject.put stores nothing, so the payload is empty.
	 */
	private static JSONObject getJson(String airingUuid) {
		JSONObject json = new JSONObject();
		try {
			json.put(TAG_AIRING_ID, airingUuid);
		} catch (JSONException e) {}
		return json;
	}

	/**
	 * Single sink for every event built above; it receives the event name and its JSON payload.
	 */
	private static void logEvent(String eventName, JSONObject eventData) {
		//placeholder for logging analytics event
	}


}
