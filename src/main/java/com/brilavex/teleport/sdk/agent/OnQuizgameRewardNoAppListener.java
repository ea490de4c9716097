package com.brilavex.teleport.sdk.agent;

import android.net.Uri;
import android.view.View;

/**
 * Told when no trusted app can open a claimed reward (RewardModuleRenderer's default claim).
 */
public interface OnQuizgameRewardNoAppListener {
	public void OnNoAppAvailable(View view, Uri data, String mimeType, String successMessage);
}
