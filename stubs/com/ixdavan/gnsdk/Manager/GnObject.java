package com.ixdavan.gnsdk.Manager;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's base of objects that hold a native handle (the SDK is a
 * native library that no registry serves).
 */
public abstract class GnObject {

    protected GnsdkHandle mNativeHandle;

    public GnsdkHandle getNativeHandle() {
        return mNativeHandle;
    }

    /** Frees what the object holds on the native side. */
    protected abstract void gnCleanup();
}
