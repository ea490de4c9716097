package com.velnenor.acr.setup;

import com.velnenor.acr.ApplicationInitializer.InitializationResult;

/**
 * Interface to that the class should implement for ServerApiInitAsyncTask callbacks.
 */
public interface ServerApiInitListener {

    /**
     * Callback when {@link com.velnenor.acr.AcrApplication#initializeServerApiAndCheckForceUpdate()} has been invoked.
     *
     * @param result Result from the initialization, indicates if the initialization was successful.
     */
    public void onInitResultReceived(InitializationResult result);

    /**
     * Callback when an attempt to initialize the server API has been completed.
     */
    public void onInitCompleted();

}
