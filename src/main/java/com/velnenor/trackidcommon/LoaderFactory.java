package com.velnenor.trackidcommon;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * Called from LoaderFragment.onCreateLoader each time the loader is created or restarted.
 */
public interface LoaderFactory<V> {
    /**
     * Creates the loader to be used.
     *
     * @param context the context for the loader
     * @param bundle the loader arguments
     * @return the new loader
     */
    public Loader<V> newInstance(Context context, Bundle bundle);
}
