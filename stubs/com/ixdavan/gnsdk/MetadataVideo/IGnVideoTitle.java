package com.ixdavan.gnsdk.MetadataVideo;

/**
 * Stand-in for the recognition SDK's video title (the SDK is a native library that no registry
 * serves).
 */
public interface IGnVideoTitle {
    String getDisplay();
}
