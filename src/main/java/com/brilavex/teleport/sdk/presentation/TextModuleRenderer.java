/*
 * Renders a text-only module from the queue_text layout, hiding the web and image views that this
 * layout may contain but text does not use.
 */
package com.brilavex.teleport.sdk.presentation;

import android.view.View;
import android.view.ViewGroup;

import com.brilavex.macaron.R;

public class TextModuleRenderer extends BaseModuleRenderer {

	@Override
	public View getView(Module module, View view, ViewGroup parent) {
		
		Setup common = new BaseModuleRenderer.Setup(module, view, parent, R.layout.queue_text, this);
		
		// Hide things we dont use
		if (common.viewHolder.web != null) common.viewHolder.web.setVisibility(View.GONE);
		// Each view is checked for null because the layout is not required to contain it.
		if (common.viewHolder.imgAsset != null) common.viewHolder.imgAsset.setVisibility(View.GONE);
		
		return common.view;
	}

}
