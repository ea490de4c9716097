/*
 * Tells a poll-results web page whether the current script is live by calling its onClientReady
 * JavaScript function. After a page finishes loading, handleOnPageFinished builds a DisplayPoll.
 * onAddRunnable then queues a ShowModule whose callback loads the javascript: URL into the
 * WebView. onAddRunnable uses whichever DisplayPoll the last finished page produced, so it relies
 * on handleOnPageFinished having run first.
 */
package com.brilavex.teleport.sdk.presentation.interactive.poll;

import android.util.Log;
import android.webkit.WebView;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.BaseRendererRunnable;
import com.brilavex.teleport.sdk.presentation.BaseScript;
import com.brilavex.teleport.sdk.presentation.JsHtmlModuleRenderer;
import com.brilavex.teleport.sdk.presentation.Module;
import com.brilavex.teleport.sdk.presentation.Presentation;

import org.json.JSONException;
import org.json.JSONObject;

public class PollResultModuleRenderer extends JsHtmlModuleRenderer {
	private static final String TAG = "PollResultModuleRenderer";
	
	private static final String METHOD_JS_ONCLIENTREADY = "onClientReady";
	private static final String JSON_FIELD_LIVE_AIRING = "liveAiring";
	
	private static final String URL_JS_PREFIX = "javascript:";
	
	private DisplayPoll mPoll;
	private DisplayPollRunnable mPollRunnable;
	
	protected JSONObject getOnClientReady(WebView wv) {
		JSONObject  jo = new JSONObject();
		BaseScript script = Manager.getInstance().getCurrentScript();
		// liveAiring is true only when a current script exists and reports itself live.
		boolean value = ((script != null) && script.isLive());
		
		try {
			jo.put(JSON_FIELD_LIVE_AIRING, value);
		} catch (JSONException e) {
		
		}
		
		return jo;
	}
	
	// Prepare the display call for the webview once the page has loaded
	@Override
	protected void handleOnPageFinished(WebView wv, String url) {
		super.handleOnPageFinished(wv, url);
		
        String param = URL_JS_PREFIX + METHOD_JS_ONCLIENTREADY +
			"(" + getOnClientReady(wv).toString() + ")";
		mPoll = new DisplayPoll(wv, url, param);
	}
	
	@Override
	public void onAddRunnable(WebView webView, String url) {
		Log.d(TAG, "PollResultModule: onAddRunnable(): Entry");

		
		// URLs that already carry the javascript: prefix are skipped, so only real page loads
		// queue a display.
		if (!url.contains(URL_JS_PREFIX)) {
			mPollRunnable = new DisplayPollRunnable(mPoll);
			Presentation.ShowModule showModule = new Presentation.ShowModule((Module) webView.getTag(R.id.key_module), webView,
					mPollRunnable);
			Presentation.addRunnable(showModule);
		}
		
		Log.d(TAG, "PollResultModule: onAddRunnable(): Exit");
	}
	
	public class DisplayPoll {
		private WebView mWebView;
		private String mUrl;
		private String mParam;
		
		public DisplayPoll(WebView webview, String url, String param) {
			this.mWebView = webview;
			this.mUrl = url;
			// The call string is rebuilt here from the live state at construction time, for
			// example javascript:onClientReady({"liveAiring":true}), and the param argument is not
			// kept.
			this.mParam = URL_JS_PREFIX + METHOD_JS_ONCLIENTREADY +
					"(" + getOnClientReady(webview).toString() + ")";			
		}
		
		public String getUrl() {
			return mUrl;
		}

		public WebView getWebView() {
			return mWebView;
		}

		public String getParam() {
			return mParam;
		}
	}
	
	public class DisplayPollRunnable extends BaseRendererRunnable {
		
		private DisplayPoll displayPoll;
		
		public DisplayPollRunnable(Object data) {
			super(data);
			Log.d(TAG, "PollResultModuleRunnable: Entry");
			displayPoll = (DisplayPoll)data;
		}
		
		@Override
		public void onDisplayCallback() {
			Log.d(TAG, "DisplayPollRunnable: onDisplayCallback(): Entry");
			
			// The same prefix check stops a javascript: URL from having the call loaded into it
			// again.
			if (!displayPoll.getUrl().contains(URL_JS_PREFIX)) {
				displayPoll.getWebView().loadUrl(displayPoll.getParam());
			}
			
			Log.d(TAG, "DisplayPollRunnable: onDisplayCallback(): Exit");
		}
	}
}
