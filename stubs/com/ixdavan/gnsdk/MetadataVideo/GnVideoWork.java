package com.ixdavan.gnsdk.MetadataVideo;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's video work (the SDK is a native library that no registry
 * serves): the "work." keys of a record.
 */
public class GnVideoWork extends GnMetadataObject implements IGnVideoWork {

    public GnVideoWork(GnsdkHandle handle) {
        super(handle, "work.");
    }

    @Override
    public String getTUI() {
        return value("tui");
    }

    @Override
    public String getTUITag() {
        return value("tui_tag");
    }

    @Override
    public String getDuration() {
        return value("duration");
    }

    @Override
    public String getDurationUnit() {
        return value("duration_unit");
    }
}
