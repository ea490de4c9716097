package com.ixdavan.gnsdk.MetadataEPG;

/**
 * Stand-in for the recognition SDK's TV provider interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnTvProvider {
}
