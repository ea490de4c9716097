/*
 * Parses module data as a JSON object and hands it to the subclass's parseJson. Text that fails
 * JSON parsing goes to HtmlModuleDataParser if it is non-empty, and an empty string yields null.
 */
package com.brilavex.teleport.sdk.presentation;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser based on JSONObject
 */
public abstract class JsonModuleDataParser implements ModuleDataParser {

	@Override
	public ModuleData parse(int moduleId, String data) {
		
		ModuleData md = null;
		
		try {

			JSONObject json = new JSONObject(data);

			md = parseJson(moduleId, json);

		} catch (JSONException e) {

			// not json, try html
			if (!TextUtils.isEmpty(data)) {
				HtmlModuleDataParser htmlParser = new HtmlModuleDataParser();
				
				md = htmlParser.parse(moduleId, data);
			}
		}

		return md;
	}

	public abstract ModuleData parseJson(int moduleId, JSONObject jsonObject);
}
