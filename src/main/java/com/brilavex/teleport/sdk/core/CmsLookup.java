package com.brilavex.teleport.sdk.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilavex.teleport.sdk.utility.Utility;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Fetches airing scripts from the script host (Manager.getHost()). Callers are on the main
 * thread, so each fetch runs on its own thread and its handler is called back on the main thread.
 */
public class CmsLookup {

	private static final String TAG = "CmsLookup";

	/** Path of an airing's script on the host; the airing id follows it. */
	private static final String SCRIPT_PATH = "/teleport/script/";

	private static boolean useSecureProtocol = true;

	public interface ReceivedScriptHandler {
		public void handleJson(JSONObject jsonObject);
		public void handleError(String text);
	}

	public static boolean isUseSecureProtocol() {
		return useSecureProtocol;
	}

	public static void setUseSecureProtocol(boolean secure) {
		useSecureProtocol = secure;
	}

	public static void retrieveScriptFromId(String airingId, ReceivedScriptHandler handler) {
		String uri = (isUseSecureProtocol() ? "https://" : "http://") + Manager.getInstance().getHost()
				+ SCRIPT_PATH + Uri.encode(airingId);
		retrieveScriptFromUri(uri, handler);
	}

	/**
	 * A body that is not a JSON object is reported to handleError.
	 */
	public static void retrieveScriptFromUri(final String uri, final ReceivedScriptHandler handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Utility.retrieveFromUri(uri, new Utility.ReceivedStreamHandler() {
					@Override
					public void handleInputStream(InputStream is) {
						final JSONObject json = Utility.readJsonFromStream(is);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (json == null) {
									handler.handleError("no script in " + uri);
								} else {
									handler.handleJson(json);
								}
							}
						});
					}

					@Override
					public void handleError(final String message) {
						Log.w(TAG, "script " + uri + ": " + message);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								handler.handleError(message);
							}
						});
					}
				});
			}
		}, TAG).start();
	}
}
