/*
 * Renders a video module from the queue_video layout and hides its web and image views. A body
 * click plays the module's asset URL in a video viewer.
 */
package com.brilavex.teleport.sdk.presentation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.brilavex.macaron.R;

public class VideoModuleRenderer extends BaseModuleRenderer {

	@Override
	public View getView(Module module, View view, ViewGroup parent) {
		
		Setup common = new BaseModuleRenderer.Setup(module, view, parent, R.layout.queue_video, this);
		
		// Hide things we dont use
		if (common.viewHolder.web != null) common.viewHolder.web.setVisibility(View.GONE);
		if (common.viewHolder.imgAsset != null) common.viewHolder.imgAsset.setVisibility(View.GONE);
		if (common.viewHolder.body != null) {
			String asset = common.data.getAsset();
			if (TextUtils.isEmpty(asset)) {
				// A recycled body view may still carry this click listener, so clearing the URL
				// tag makes any later click a no-op.
				common.viewHolder.body.setTag(R.id.key_url, null);
			} else {
				common.viewHolder.body.setTag(R.id.key_url, asset);
				common.viewHolder.body.setOnClickListener(videoClickListener);
			}
		}
		
		return common.view;
	}
	
	/**
	 * One listener is shared by every body view, because it reads the URL from the clicked view's
	 * tag instead of holding one itself.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String videoURL = (String) v.getTag(R.id.key_url);
			
			if (videoURL != null && videoURL.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(videoURL), "video/*");
		
				// Catching the exception stops a missing video player from crashing the app; the
				// click just logs a warning.
				try {
					v.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w("VideoModuleRenderer", "Could not find appropiate activity");
				}
			}
		}
	};

}
