package com.ixdavan.gnsdk.MetadataACR;

import java.nio.ByteBuffer;

/**
 * Stand-in for the recognition SDK's custom data of a match (the SDK is a native library that no
 * registry serves).
 */
public interface IGnCustomData {
    ByteBuffer getData();
}
