/*
 * Module data read straight from a JSON object: asset, title and body are looked up by key. get
 * returns null when there is no object or the key is absent; otherwise optString turns the value
 * into text.
 */
package com.brilavex.teleport.sdk.presentation;

import org.json.JSONObject;

public class BasicModuleData implements ModuleData {

	private static final String JSONMAP_BODY = "body";

	private JSONObject json = null;

	public BasicModuleData(JSONObject o) {
		this.json = o;
	}

	public String get(String field) {
		if (this.json != null && this.json.has(field)) return this.json.optString(field);
		return null;
	}

	@Override
	public String getAsset() {
		return get("asset");
	}

	@Override
	public String getTitle() {
		return get("title");
	}

	@Override
	public String getHtmlBody() {
		return get(JSONMAP_BODY);
	}

}
