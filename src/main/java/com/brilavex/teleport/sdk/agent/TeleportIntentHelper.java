/*
 * Wraps one broadcast intent and answers which kind it is and what it carries. Check
 * isModuleAction or isViewingStateAction first, then read the matching extras with the getters.
 */
package com.brilavex.teleport.sdk.agent;

import android.content.Intent;

import com.brilavex.teleport.sdk.presentation.Presentation;
import com.brilavex.teleport.sdk.presentation.TeleportView;

/**
 * Reads the local broadcasts the Manager sends: module actions ("teleport_module" followed by the
 * view id) and viewing states ("teleport_viewingstate").
 */
public class TeleportIntentHelper {

	private static final String ACTION_MODULE = "teleport_module";
	private static final String ACTION_VIEWING_STATE = "teleport_viewingstate";

	private Intent intent;

	public TeleportIntentHelper(Intent intent) {
		this.intent = intent;
	}

	public boolean isModuleAction() {
		String action = intent.getAction();
		// A prefix test, because the view id follows the prefix: an action of "teleport_module42"
		// counts as a module action.
		return action != null && action.startsWith(ACTION_MODULE);
	}

	public Presentation.ModuleActionType getModuleActionType() {
		// Enum.valueOf throws when the extra is missing or names no constant.
		return Presentation.ModuleActionType.valueOf(intent.getStringExtra("moduleactiontype"));
	}

	public int getModuleId() {
		// Returns 0 when the intent has no "moduleid" extra.
		return intent.getIntExtra("moduleid", 0);
	}

	public boolean isViewingStateAction() {
		// An exact match, unlike the module action's prefix test.
		return ACTION_VIEWING_STATE.equals(intent.getAction());
	}

	public TeleportView.ViewingState getViewingState() {
		return TeleportView.ViewingState.valueOf(intent.getStringExtra("viewingstate"));
	}
}
