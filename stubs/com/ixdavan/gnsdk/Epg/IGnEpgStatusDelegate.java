package com.ixdavan.gnsdk.Epg;

/**
 * Stand-in for the recognition SDK's EPG status delegate (the SDK is a native library that no
 * registry serves). Setting abort[0] to true asks for the query to be cancelled.
 */
public interface IGnEpgStatusDelegate {
    void status_callback_fn(int status, int percentComplete, int bytesTotalSent, Boolean[] abort);
}
