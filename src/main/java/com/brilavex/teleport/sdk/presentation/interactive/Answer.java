package com.brilavex.teleport.sdk.presentation.interactive;

import org.json.JSONObject;

public class Answer {
	// JSON key for the answer text
	private static final String JSONMAP_ANSWER = "text";

	
	private String text;
	private String asset;
	
	/**
	 * optString returns an empty string, never null, for a missing key. The asset key is shared
	 * with Question.
	 */
	public Answer(JSONObject obj) {
		// Text string for the answer

               text = obj.optString(JSONMAP_ANSWER);
          // Asset for the answer, if any

          asset = obj.optString(Question.JSONMAP_IMAGE);
	}
	
	public String getText() {
        return text;
    }
	
	public String getAsset() {
        return asset;
    }
}
