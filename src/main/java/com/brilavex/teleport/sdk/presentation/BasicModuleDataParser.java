/*
 * Parses a module's "data" JSON by wrapping the object unchanged in a BasicModuleData.
 */
package com.brilavex.teleport.sdk.presentation;

import org.json.JSONObject;

public class BasicModuleDataParser extends JsonModuleDataParser {

    @Override
    public String getPrefDataName() {
        return "data";
    }

    @Override
    public ModuleData parseJson(int moduleId, JSONObject data) {
        return new BasicModuleData(data);
    }
}
