package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's TV provider (the SDK is a native library that no registry
 * serves).
 */
public class GnTvProvider extends GnMetadataObject implements IGnTvProvider {

    public GnTvProvider(GnsdkHandle handle) {
        super(handle);
    }
}
