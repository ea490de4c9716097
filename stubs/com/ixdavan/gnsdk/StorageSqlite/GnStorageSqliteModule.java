package com.ixdavan.gnsdk.StorageSqlite;

/**
 * Stand-in for one of the recognition SDK's modules (the SDK is a native library that no
 * registry serves): passed to GnSdk.initializeSDK.
 */
public class GnStorageSqliteModule {
}
