package com.ixdavan.gnsdk.Acr;

/**
 * Stand-in for one of the recognition SDK's modules (the SDK is a native library that no
 * registry serves): passed to GnSdk.initializeSDK.
 */
public class GnAcrModule {
}
