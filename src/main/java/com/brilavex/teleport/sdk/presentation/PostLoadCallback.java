/*
 * Three operations, each returning a Thread; postLoad also takes an int delay.
 */
package com.brilavex.teleport.sdk.presentation;

public interface PostLoadCallback {
	Thread postLoad(int delay);

	Thread startShow();

	Thread startPositionUpdate();
}
