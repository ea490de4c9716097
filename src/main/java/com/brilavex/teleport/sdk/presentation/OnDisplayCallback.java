/*
 * Callback with one method that takes no arguments and returns nothing.
 */
package com.brilavex.teleport.sdk.presentation;

public interface OnDisplayCallback {
	void onDisplayCallback();
}
