package com.brilavex.sapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * The app's credentials for the interactive-content services: app id and token as given, the
 * app's version name and an id made once per install. No getter returns null.
 */
public class AppCredentials {

	private static final String PREFS_NAME = "sapi-credentials";
	private static final String PREF_UUID = "uuid";

	private String appId;
	private String token;
	private final String version;
	private final String uuid;

	public AppCredentials(Context context, String appId, String token) {
		this.appId = appId;
		this.token = token;
		String name = null;
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the running app's own package is always found
		}
		version = name == null ? "" : name;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_UUID, id).commit();
		}
		uuid = id;
	}

	public String getAppId() {
		return appId == null ? "" : appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getToken() {
		return token == null ? "" : token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVersion() {
		return version;
	}

	public String getUuid() {
		return uuid;
	}
}
