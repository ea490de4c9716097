/*
 * Renders an image module into the queue_image layout. It hides the web view, loads the asset
 * reference through DataLoader with the shared cache, and hides the image view when there is no
 * asset.
 */
package com.brilavex.teleport.sdk.presentation;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.utility.DataLoader;

public class ImageModuleRenderer extends BaseModuleRenderer {

	@Override
	public View getView(Module module, View convertView, ViewGroup parent) {
		
		final Setup viewSetup = new Setup(module, convertView, parent, R.layout.queue_image, this);

		if (viewSetup.viewHolder.web != null) {
			viewSetup.viewHolder.web.setVisibility(View.GONE);
		}

		if (viewSetup.viewHolder.imgAsset != null) {
			String data = viewSetup.data.getAsset();
			if (TextUtils.isEmpty(data)) {
				viewSetup.viewHolder.imgAsset.setVisibility(View.GONE);
			} else {
				DataLoader.loadImage(viewSetup.viewHolder.imgAsset, data, DataLoader.getCache(), -1);
				// Visibility is restored because a recycled row may have hidden the image for an
				// empty asset.
				viewSetup.viewHolder.imgAsset.setVisibility(View.VISIBLE);
			}
		}		
		
		return viewSetup.view;
	}

}
