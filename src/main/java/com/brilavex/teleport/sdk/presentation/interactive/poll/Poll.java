/*
 * Models one poll question read from JSON and sends the chosen answer to a server. The constructor
 * keeps the poll id, the server path and whether the countdown should be visible. submit() posts
 * the answer on a background thread.
 */
package com.brilavex.teleport.sdk.presentation.interactive.poll;

import android.text.TextUtils;
import android.util.Log;

import com.brilavex.sapi.Sapi;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.interactive.Question;

import org.json.JSONObject;

public class Poll extends Question {

	private static final String DISPLAY_HIDDEN = "hidden";
	private static final String JSONMAP_COUNTDOWN_DISPLAY = "display_timer";
	private static final String JSONMAP_POLL_ID = "poll_id";
	private static final String JSONMAP_SERVER = "tps_server";

	private static final String POST_KEY_ANSWER = "answer_index";
	private static final String POST_KEY_ID = "id";
	private static final String POST_KEY_TIME = "time_taken";
	private static final char POST_KEY_VALUE_DELIM = '=';
	private static final char POST_PAIR_DELIM = '&';

	private static final String TAG = "Poll";

	private String pollId;
	private String serverPath;
	private boolean showCountdown = true;

	public Poll(JSONObject jobj) {
		super(jobj);

		// optString never yields null, so a missing poll_id or tps_server key leaves an empty
		// string, and submit() then does nothing.
		pollId = jobj.optString(JSONMAP_POLL_ID);
		serverPath = jobj.optString(JSONMAP_SERVER);

		String display = jobj.optString(JSONMAP_COUNTDOWN_DISPLAY);
		// The countdown is hidden only when display_timer equals "hidden", in any letter case; a
		// missing key leaves it shown.
		showCountdown = display == null || !display.equalsIgnoreCase(DISPLAY_HIDDEN);
	}

	public String getPollId() {
		return pollId;
	}

	public boolean isShowingCountdown() {
		return showCountdown;
	}

	public void submit(final int timeTaken) {
		// Without both an id and a server path nothing is sent.
		if (!TextUtils.isEmpty(pollId) && !TextUtils.isEmpty(serverPath)) {
			// Posting on a new thread keeps the network call off the caller's thread, which is
			// usually the UI thread.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					StringBuilder bldr = new StringBuilder();
					// Builds a form-style body such as id=p7&answer_index=2&time_taken=14, with
					// the answered index read when the thread runs.
					bldr.append(POST_KEY_ID)
							.append(POST_KEY_VALUE_DELIM)
							.append(pollId)
							.append(POST_PAIR_DELIM)
							.append(POST_KEY_ANSWER)
							.append(POST_KEY_VALUE_DELIM)
							.append(getAnsweredIndex())
							.append(POST_PAIR_DELIM)
							.append(POST_KEY_TIME)
							.append(POST_KEY_VALUE_DELIM)
							.append(timeTaken);
					Log.d(TAG, "Submitting");
					try {
						Sapi.post(Manager.getInstance().getCreds(), serverPath, bldr.toString());
					} catch (Exception e) {
						Log.e(TAG, "Submit failed");
						e.printStackTrace();
					}
				}

			});
			t.start();
		}
	}

}
