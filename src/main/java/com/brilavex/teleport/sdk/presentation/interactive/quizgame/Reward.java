/*
 * Reward settings read from a reward module's JSON: success and failure messages, a map from asset
 * type to MIME type, and a map from asset type to asset URL. Each key in the mimetype object names
 * a type, and that type's URL is read from the top-level JSON under the same key. If the requested
 * reward_type lacks either a MIME type or a URL, another type is chosen. URLs starting with
 * "http:" are switched to "https:" when CmsLookup says secure protocol is in use.
 */
package com.brilavex.teleport.sdk.presentation.interactive.quizgame;

import android.text.TextUtils;

import com.brilavex.teleport.sdk.core.CmsLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class Reward {
	
	private static final String JSONMAP_MIME_TYPE = "mimetype";
	private static final String JSONMAP_FAILURE_MSG = "failure";
	private static final String JSONMAP_SUCCESS_MSG = "success";
	private static final String JSONMAP_REWARD_PREFERRED = "reward_type";
	
	private HashMap<String, String> mimetypes;
	private HashMap<String, String> assets;
	
	private String failureMessage;
	private String successMessage;
	private String rewardTypePreferred;
	
	public Reward(JSONObject json) {
		failureMessage = json.optString(JSONMAP_FAILURE_MSG);
		successMessage = json.optString(JSONMAP_SUCCESS_MSG);
		rewardTypePreferred = json.optString(JSONMAP_REWARD_PREFERRED);
		
		assets = new HashMap<String, String>();
		mimetypes = new HashMap<String, String>();
		
		JSONObject jsonMimes = json.optJSONObject(JSONMAP_MIME_TYPE);
		if (jsonMimes != null) {
			
			@SuppressWarnings("rawtypes")
			Iterator keys = jsonMimes.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				
				// The URL comes from the outer json under the same key, not from the mimetype
				// object; empty values are skipped.
				String asset = ensurehttps(json.optString(key));
				if (!TextUtils.isEmpty(asset)) {
					assets.put(key, asset);
				}
				
				String mime = jsonMimes.optString(key);
				if (!TextUtils.isEmpty(mime)) {
					mimetypes.put(key, mime);
				}
			}
			
			// Fallback: the first MIME key in HashMap iteration order that has a URL becomes
			// preferred. If no key has one, the last key iterated is used and given the originally
			// preferred type's URL. For example, reward_type "video" with only an "image" mime
			// entry and no "image" URL ends with "image" preferred and the "video" URL stored
			// under it. If there are no MIME entries, the original type is kept.
			if (! (mimetypes.containsKey(rewardTypePreferred) && assets.containsKey(rewardTypePreferred))) {
				Iterator<String> mimes = mimetypes.keySet().iterator();
				String oldPref = rewardTypePreferred;
				String preferedAsset = ensurehttps(json.optString(oldPref));
				for (;mimes.hasNext(); ) {
					rewardTypePreferred = mimes.next();
					if (assets.containsKey(rewardTypePreferred)) break;
				}
				
				if (!assets.containsKey(rewardTypePreferred)) {
					assets.put(rewardTypePreferred, preferedAsset);
				}
			}
		}
	}
	
	private String ensurehttps(String uri) {
		// Rewrites only the leading "http:", since startsWith has already matched it there.
		if ((uri != null) && CmsLookup.isUseSecureProtocol() && uri.startsWith("http:")) {
			uri = uri.replaceFirst("http:", "https:");
		}
		
		return uri;
	}
	
	public Set<String> getAssetTypes() {
		// Lists only types that have a MIME type; a URL stored without one is not included.
		return mimetypes.keySet();
	}
	
	public String getAsset(String assetType) {
		return assets.get(assetType);
	}
	
	public String getMimeType(String assetType) {
		return mimetypes.get(assetType);
	}
	
	public String getFailureMessage() {
		return failureMessage;
	}
	
	public String getAssetTypePreferred() {
		return rewardTypePreferred;
	}
	
	public String getSuccessMessage() {
		return successMessage;
	}
}
