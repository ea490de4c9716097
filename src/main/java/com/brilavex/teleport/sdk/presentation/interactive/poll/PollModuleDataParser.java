/*
 * Turns a module's JSON into a Poll wrapped in question module data; the module id is ignored and
 * null JSON yields null.
 */
package com.brilavex.teleport.sdk.presentation.interactive.poll;

import com.brilavex.teleport.sdk.presentation.JsonModuleDataParser;
import com.brilavex.teleport.sdk.presentation.ModuleData;
import com.brilavex.teleport.sdk.presentation.interactive.QuestionModuleData;

import org.json.JSONObject;

public class PollModuleDataParser extends JsonModuleDataParser {

	@Override
	public ModuleData parseJson(int mid, JSONObject jobj) {
		if (jobj != null) {
			Poll poll = new Poll(jobj);
			return new QuestionModuleData(poll);
		}
		return null;
	}

	@Override
	public String getPrefDataName() {
		return "data_raw";
	}

}
