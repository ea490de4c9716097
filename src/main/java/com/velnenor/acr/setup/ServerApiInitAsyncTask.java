package com.velnenor.acr.setup;

import android.os.AsyncTask;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.ApplicationInitializer.InitializationResult;

/**
 * Retrieves necessary data from the server api. This is done in the background, to avoid any blocking.
 */
public class ServerApiInitAsyncTask extends AsyncTask<Void, Void, InitializationResult> {

    private final AcrApplication mAcrApplication;

    private final ServerApiInitListener mInitListener;

    /**
     * Constructor that takes a listener for the initialization. The listener is mandatory
     * since it will consume the results of the initialization.
     *
     * @param acrApplication Application object, used to initialize.
     * @param initListener Listener that receives the result and completion of the initialization.
     */
    public ServerApiInitAsyncTask(AcrApplication acrApplication, ServerApiInitListener initListener) {
        mAcrApplication = acrApplication;
        mInitListener = initListener;
    }

    /**
     * Attempts to initialize the server API in the background.
     */
    @Override
    protected InitializationResult doInBackground(Void... params) {
        // Runs on a worker thread, so the server call does not block the UI thread.
        return mAcrApplication.initializeServerApiAndCheckForceUpdate();
    }

    @Override
    /**
     * Called if the task is cancelled; the listener is not notified.
     */
    protected void onCancelled() {
        // onPostExecute is not called after cancellation, so the listener gets neither callback.
        super.onCancelled();
    }

    @Override
    /**
     * If the task has completed successfully, notify listener. If sequence of operations
     * are changed, make sure to fix all listeners.
     */
    protected void onPostExecute(InitializationResult result) {
        super.onPostExecute(result);
        // The result is delivered before onInitCompleted, so listeners can rely on having it when
        // completion is signalled.
        mInitListener.onInitResultReceived(result);
        mInitListener.onInitCompleted();
    }
}
