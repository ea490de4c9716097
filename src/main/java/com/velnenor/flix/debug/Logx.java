package com.velnenor.flix.debug;

import android.util.Log;

/**
 * Debug logging. {@link #v(String)} prefixes the message with the calling method; {@link Short}
 * logs the message alone.
 */
public final class Logx {

    private static final String TAG = "Flix";

    private Logx() {
    }

    public static void v(String message) {
        // Index 0 of a fresh stack trace is this method, 1 its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName() + ": " + message);
    }

    public static final class Short {

        private Short() {
        }

        public static void v(String message) {
            Log.v(TAG, message);
        }

        public static void d(String message) {
            Log.d(TAG, message);
        }

        public static void w(String message) {
            Log.w(TAG, message);
        }
    }
}
