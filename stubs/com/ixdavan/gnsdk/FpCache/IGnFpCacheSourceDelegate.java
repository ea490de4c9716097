package com.ixdavan.gnsdk.FpCache;

import java.io.InputStream;

/**
 * Stand-in for the recognition SDK's fingerprint bundle source (the SDK is a native library that
 * no registry serves). Each call reads up to numBytes of the bundle into buffer and puts the
 * count read (-1 at the end) in totalBytesRead[0], or sets isExhausted[0] when there is no more.
 */
public interface IGnFpCacheSourceDelegate {
    void readBundleData(InputStream fpStream, byte[] buffer, int numBytes, int[] totalBytesRead, Boolean[] isExhausted);
}
