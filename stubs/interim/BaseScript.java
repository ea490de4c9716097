package com.brilavex.teleport.sdk.presentation;

/**
 * INTERIM, not the product: the member of the first-commit BaseScript that MacaronManager calls,
 * while that class is still out of the build. DELETE stubs/interim/ when it is in the build.
 */
public abstract class BaseScript {

    public abstract void pause();
}
