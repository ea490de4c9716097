package com.ixdavan.gnsdk.MetadataVideo;

/**
 * Stand-in for the recognition SDK's Contributor interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnVideoContributor {
}
