package com.ixdavan.gnsdk.Manager.Android;

import android.content.Context;

/**
 * Stand-in for the recognition SDK's Android application context wrapper (the SDK is a native
 * library that no registry serves).
 */
public class GnApplicationContext {

    final Context mContext;

    public GnApplicationContext(Context context) {
        mContext = context;
    }
}
