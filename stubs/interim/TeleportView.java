package com.brilavex.teleport.sdk.presentation;

/**
 * INTERIM, not the product: the viewing states of the first-commit TeleportView, which IDService
 * names, while that view is still out of the build. DELETE stubs/interim/ when it is in the build.
 */
public class TeleportView {

    public enum ViewingState {
        INITIALIZING,
        PLAYING,
        LISTENING,
        SEARCHING,
        PAUSED,
        BROKEN
    }
}
