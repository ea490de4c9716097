package com.brilavex.teleport.sdk.agent;

import android.net.Uri;
import android.view.View;

/**
 * Replaces the default handling of a won quiz game's claim button (RewardModuleRenderer): gets
 * the reward's preferred asset, its mime type and the success message.
 */
public interface OnQuizgameRewardClaimListener {
	public void onClick(View view, Uri data, String mimeType, String successMessage);
}
