/*
 * A Runnable that carries an opaque holder object and, when run, invokes its own
 * onDisplayCallback, which subclasses override.
 */
package com.brilavex.teleport.sdk.presentation;

public class BaseRendererRunnable implements Runnable, OnDisplayCallback {

    protected Object mHolder = null;

    public BaseRendererRunnable(Object holder) {
        mHolder = holder;
    }

    @Override
    public void onDisplayCallback() {
        //placeholder for callback
    }

    @Override
    public void run() {
       onDisplayCallback();
    }

}
