package com.brilavex.teleport.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brilavex.macaron.IdServiceMatch;
import com.brilavex.teleport.sdk.core.CmsLookup;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.core.ScriptShowTiming;
import com.brilavex.teleport.sdk.presentation.interactive.quizgame.QuizGameManager;
import com.brilavex.teleport.sdk.utility.LocalAssetRepository;

/**
 * The app's entry to the interactive content. It holds the default script show timing that the
 * Manager re-reads, sets the Manager up at start-up, follows the host screen's life cycle and
 * shows airings by id. Called on the main thread, where the Manager's Handler is bound.
 */
public class TeleportAgent {

	/**
	 * Default-preferences key of the script host's base URL (scheme, host and port, e.g.
	 * "http://127.0.0.1:8080"); unset, the Manager keeps its own host over HTTPS.
	 */
	public static final String SETTING_SCRIPT_HOST_URL = "teleport-host-url";

	private static ScriptShowTiming showTiming = ScriptShowTiming.SHOW_NEW;

	public static synchronized ScriptShowTiming getScriptShowTiming() {
		return showTiming;
	}

	public static synchronized void setScriptShowTiming(ScriptShowTiming timing) {
		showTiming = timing;
	}

	/**
	 * Application start-up, before the ID service is started: it hashes the client id given here.
	 */
	public static void init(Context context, String clientId, String appId, String token) {
		Manager manager = Manager.getInstance();
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString(SETTING_SCRIPT_HOST_URL, null);
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			manager.setHost(uri.getEncodedAuthority());
			CmsLookup.setUseSecureProtocol("https".equals(uri.getScheme()));
		}
		manager.setClientId(clientId);
		manager.setCreds(context, appId, token);
		LocalAssetRepository.getInstance().scan(context);
	}

	/**
	 * The host screen resumed: it becomes the screen that background notices reopen, and the
	 * notices it got while paused are cancelled.
	 */
	public static void onResume(Activity host) {
		Manager manager = Manager.getInstance();
		manager.startListening(host);
		manager.onResume();
	}

	/** The host screen paused: modules added from now on post a notice. */
	public static void onPause() {
		Manager.getInstance().onPause();
	}

	/**
	 * Shows an airing's script without a recognition match, e.g. from history; the positions are
	 * read as a match's are (adjustedPosition a decimal integer string).
	 */
	public static void showAiring(String airingId, int position, String adjustedPosition, boolean isLive) {
		Manager.getInstance().showAiring(new IdServiceMatch(null, null, null, null, null, 0, 0,
				adjustedPosition, position, 0, null, airingId, isLive));
	}

	/** Stops the service and the current script, removes the quizzes and drops the Manager. */
	public static void clear() {
		Manager.getInstance().stopService(null);
		QuizGameManager.getInstance().removeAllQuizes();
		Manager.clear();
	}
}
