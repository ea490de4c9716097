/*
 * Renders HTML poll and quiz content on top of the poll result renderer. decodeData fills template
 * placeholders with the app's credentials, and getOnClientReady adds the remaining seconds to the
 * JSON handed to the page. Timers are kept per module id in a SparseArray guarded by
 * pollTimingLock. The first request parses the data-time attribute from the stored body and starts
 * the clock, and later requests subtract the elapsed whole seconds. Removing modules drops their
 * timers, so a module that is added again starts over.
 */
package com.brilavex.teleport.sdk.presentation;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import com.brilavex.macaron.R;
import com.brilavex.sapi.AppCredentials;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.interactive.poll.PollResultModuleRenderer;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlPollModuleRenderer extends PollResultModuleRenderer {

	private static final char TAG_R = '\"';
	private static final String TAG_TIMELEFT_L = "data-time=" + TAG_R;

    /** JavaScript Client Data **/
    private static final String JSON_FIELD_TIMELEFT = "dataTimeLeft";
	
    /** Template Strings that are used to embed actual App/Version strings **/
    private static final String TEMPLATE_APP_ID = "##x-gravity-app-id##";
    private static final String TEMPLATE_APP_VER = "##x-gravity-app-version##";
    private static final String TEMPLATE_USER_ID = "##x-gravity-user-id##";
    private static final String TEMPLATE_AUTH = "##x-gravity-auth-secret##";
    
    private Object pollTimingLock = new Object();
    private SparseArray<PollModuleTiming> pollTimings = new SparseArray<PollModuleTiming>();
	/**
	 * uptimeMillis does not advance during deep sleep, so time spent asleep is not counted against
	 * the poll.
	 */
	private static class PollModuleTiming {
		public int nSeconds = 0;
		public long startTime;
		
		public PollModuleTiming(int nSecs) {
			nSeconds = nSecs;
			startTime = SystemClock.uptimeMillis();
		}
	}
	
    /**
     * Helper to substitute actual App/Version strings where the template values exist
     * in JS Poll/Quiz content
     * @param data - Token that may contain the template app/version values
     * @return token with actual values set.
     */
	@Override
	protected String decodeData(String data) {
		// Decoding comes first, so credential values inserted afterwards are not URL-decoded
		// themselves.
		data = super.decodeData(data);
		
        final AppCredentials credentials = Manager.getInstance().getCreds();
        
        data = data.replace(TEMPLATE_APP_ID, credentials.getAppId());
        data = data.replace(TEMPLATE_APP_VER, credentials.getVersion());
        data = data.replace(TEMPLATE_USER_ID, credentials.getUuid());
        data = data.replace(TEMPLATE_AUTH, credentials.getToken());
		
		return data;
	}

	@Override
	protected JSONObject getOnClientReady(WebView view) {
        JSONObject jsonResponse = super.getOnClientReady(view);
        
        try {
			jsonResponse.put(JSON_FIELD_TIMELEFT, getTimeRemaining(view));
		} catch (JSONException e) {}
		
        return jsonResponse;
	}
	
	private int getTimeRemaining(WebView view) {
        Module module = (Module) view.getTag(R.id.key_module);
        if(module != null) {
        	int nModuleId = module.getId();
        	
        	synchronized (pollTimingLock) {
        	PollModuleTiming timing = pollTimings.get(nModuleId);
        	if(timing != null) {
        		// Integer division truncates. With a 30-second poll started 12,500 ms ago, elapsed
        		// is 12 and 18 is returned; after 31 s the result is clamped to 0.
        		long elapsed = (SystemClock.uptimeMillis() - timing.startTime) / 1000;
        		return (int) Math.max(0, timing.nSeconds - elapsed);
        	}
        	else {
        		// first request: read the poll duration from the body and start timing
        		String body = (String) view.getTag(R.id.key_body);
        		if(!TextUtils.isEmpty(body)) {
        			int nDataTimeStartIdx = body.indexOf(TAG_TIMELEFT_L);
        			if(nDataTimeStartIdx >= 0) {
        			nDataTimeStartIdx += TAG_TIMELEFT_L.length();
        			int nDataTimeEndIdx = body.indexOf(TAG_R, nDataTimeStartIdx);
        			if(nDataTimeEndIdx >= 0) {
        			try {
        			// For data-time="45" the text between the quotes is parsed to 45; a
        			// non-numeric value leaves no timer, so the next call tries again.
        			int nSeconds = Integer.parseInt(body.substring(nDataTimeStartIdx, nDataTimeEndIdx));
        			pollTimings.append(nModuleId, new PollModuleTiming(nSeconds));
        			} catch (NumberFormatException e) {}
        			}
        			}
        		}
        	}
        	}
        }
        
        // The first call records the timer but still returns -1, as do a missing module, an empty
        // body, a missing attribute or an unparsable value.
        return -1;
	}
	
	@Override
	public void onRemoveAllModules() {
		super.onRemoveAllModules();
		
		synchronized (pollTimingLock) {
			// Runs after the superclass cleanup, under the same lock that getTimeRemaining uses.
			pollTimings.clear();
		}
	}

	
	@Override
	public void onRemoveModule(Module mod) {
		super.onRemoveModule(mod);
		
		synchronized (pollTimingLock) {
			pollTimings.remove(mod.getId());
		}
	}
}
