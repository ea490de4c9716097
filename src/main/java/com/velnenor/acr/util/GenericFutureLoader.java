/*
 * Wraps a Future so the Android Loader framework can deliver its result: every start forces a new
 * load, and the background load blocks on the future. If the future is interrupted or fails, the
 * error is logged and the result is null, as it is for a null future.
 */
package com.velnenor.acr.util;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.velnenor.trackidcommon.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GenericFutureLoader<V> extends AsyncTaskLoader<V> {
    private static final String LOG_TAG = "TrackTV - " + GenericFutureLoader.class.getSimpleName();

    private Future<V> future;

    public GenericFutureLoader(Context context, Future<V> future) {
        super(context);
        this.future = future;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public V loadInBackground() {
        V object = null;
        try {
            if (future != null) {
                // Blocks the loader thread until the future completes.
                object = future.get();
            }
        } catch (InterruptedException e) {
            Log.w(LOG_TAG, "Interrupted while fetching object", e);
        } catch (ExecutionException e) {
            Log.w(LOG_TAG, "Could not fetch object: " + e.getCause(), e);
        }
        return object;
    }
}
