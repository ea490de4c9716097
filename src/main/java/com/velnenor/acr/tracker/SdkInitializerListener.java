package com.velnenor.acr.tracker;

import com.velnenor.acr.ApplicationInitializer;

/**
 * Listener interface to receive updates about the initialization of the SDKs.
 */
public interface SdkInitializerListener {
    /**
     * Called when SDK initialization is finished.
     * @param promoteUpdate
     *      flag indicating whether an optional update should be promoted
     */
    void onInitCompleted(boolean promoteUpdate);

    /**
     * Called when initialization of the Macaron SDK has failed.
     */
    void onInitMacaronFailed();

    /**
     * Called when an initialization result is received
     * @param result the received result
     */
    boolean onInitResultReceived(ApplicationInitializer.InitializationResult result);
}
