package com.ixdavan.gnsdk.MusicID;

/**
 * Stand-in for the recognition SDK's MusicID status delegate (the SDK is a native library that no
 * registry serves).
 */
public interface IGnMusicIDStatusDelegate {
    void status_callback_fn(int status, int currentCount, int totalCount);
}
