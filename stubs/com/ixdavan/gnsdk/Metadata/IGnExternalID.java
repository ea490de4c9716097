package com.ixdavan.gnsdk.Metadata;

/**
 * Stand-in for the recognition SDK's external id interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnExternalID {
    String getValue();
}
