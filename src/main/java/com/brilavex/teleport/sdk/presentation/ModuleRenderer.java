/*
 * Per-type renderer contract: building row views, scheduling and readiness of modules, and
 * reacting to their removal.
 */
package com.brilavex.teleport.sdk.presentation;

import android.view.View;
import android.view.ViewGroup;

public interface ModuleRenderer {
	View getView(Module module, View convertView, ViewGroup parent);
	void scheduleModuleWhenReady(Module module, TeleportView teleportView);
	boolean isReadyToAdd(Module module);
	void onRemoveModule(Module module);
	void onRemoveAllModules();
}
