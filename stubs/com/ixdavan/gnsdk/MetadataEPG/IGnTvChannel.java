package com.ixdavan.gnsdk.MetadataEPG;

/**
 * Stand-in for the recognition SDK's TV channel interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnTvChannel {
    String getName();

    String getCallsign();

    String getTUI();

    String getTUITag();
}
