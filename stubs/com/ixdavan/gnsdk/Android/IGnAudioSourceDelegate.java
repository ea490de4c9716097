package com.ixdavan.gnsdk.Android;

/**
 * Stand-in for the recognition SDK's audio source delegate (the SDK is a native library that no
 * registry serves): given each buffer the source captured, size bytes of it.
 */
public interface IGnAudioSourceDelegate {
    void audioBytesReady(byte[] bytes, int size);
}
