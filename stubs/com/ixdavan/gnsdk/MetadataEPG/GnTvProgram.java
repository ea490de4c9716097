package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's TV programme (the SDK is a native library that no registry
 * serves): the "program." keys of a record.
 */
public class GnTvProgram extends GnMetadataObject implements IGnTvProgram {

    public GnTvProgram(GnsdkHandle handle) {
        super(handle, "program.");
    }

    @Override
    public String getTUI() {
        return value("tui");
    }

    @Override
    public String getTUITag() {
        return value("tui_tag");
    }
}
