package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's TV airing (the SDK is a native library that no registry
 * serves): the "airing." keys of a record, with its "channel." and "program." keys.
 */
public class GnTvAiring extends GnMetadataObject implements IGnTvAiring {

    public GnTvAiring(GnsdkHandle handle) {
        super(handle, "airing.");
    }

    @Override
    public IGnTvChannel getChannel() {
        GnTvChannel channel = new GnTvChannel(handle);
        return channel.getName() == null && channel.getCallsign() == null ? null : channel;
    }

    @Override
    public IGnTvProgram getTvProgram() {
        GnTvProgram program = new GnTvProgram(handle);
        return program.getTUI() == null ? null : program;
    }

    @Override
    public String getDuration() {
        return value("duration");
    }

    @Override
    public String getDurationUnit() {
        return value("duration_unit");
    }

    @Override
    public String getDateStart() {
        return value("start");
    }

    @Override
    public String getDateEnd() {
        return value("end");
    }
}
