package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's TV channel (the SDK is a native library that no registry
 * serves): the "channel." keys of a record.
 */
public class GnTvChannel extends GnMetadataObject implements IGnTvChannel {

    public GnTvChannel(GnsdkHandle handle) {
        super(handle, "channel.");
    }

    @Override
    public String getName() {
        return value("name");
    }

    @Override
    public String getCallsign() {
        return value("callsign");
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
