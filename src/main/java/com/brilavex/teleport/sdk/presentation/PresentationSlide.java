package com.brilavex.teleport.sdk.presentation;

import android.view.View;

/**
 * PresentationSlide - Presentation that places new modules on the left or the right
 *
 */
public class PresentationSlide extends Presentation {
	private boolean newModulesOnRight = true;

	public PresentationSlide(TeleportView v, boolean right) {
		super(v);
		this.setNewModulesOnRight(right);
	}

	@Override
	public void invalidateList() {
		
	}

	@Override
	public View getPresentationView() {
		return null;
	}

	public boolean isNewModulesOnRight() {
		return newModulesOnRight;
	}

	public void setNewModulesOnRight(boolean newModulesOnRight) {
		this.newModulesOnRight = newModulesOnRight;
	}

	@Override
	public void removeAllViews() {
		// Nothing to do
	}

	@Override
	public void resetListViewLayout() {
		// Nothing to change
	}


	/**
	 * Left empty, so ShowModules registered for this presentation are never posted.
	 */
	@Override
	protected void showModule(Module m) {
		
	}
}
