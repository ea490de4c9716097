package com.ixdavan.gnsdk.MetadataACR;

import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.MetadataEPG.GnTvAiring;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoWork;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoTitle;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's ACR match (the SDK is a native library that no registry
 * serves), read from one record of the stand-in's fingerprint bundles: "title", "subtitle",
 * "position", "created", "custom", and the "airing.", "channel.", "program." and "work." keys.
 */
public class GnAcrMatch extends GnMetadataObject implements IGnAcrMatch {

    public GnAcrMatch(GnsdkHandle handle) {
        super(handle);
    }

    @Override
    public IGnVideoTitle getTitle() {
        final String title = value("title");
        return title == null ? null : () -> title;
    }

    @Override
    public String getSubTitle() {
        return value("subtitle");
    }

    @Override
    public String getAdjustedPosition() {
        return value("position");
    }

    @Override
    public String getActualPosition() {
        return value("position");
    }

    @Override
    public IGnTvAiring getTvAiring() {
        return has("airing.") ? new GnTvAiring(handle) : null;
    }

    @Override
    public IGnVideoWork getAvWork() {
        return has("work.") ? new GnVideoWork(handle) : null;
    }

    @Override
    public IGnCustomData getCustomData() {
        final String custom = value("custom");
        return custom == null ? null : () -> ByteBuffer.wrap(custom.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getFingerprintCreationDate() {
        return value("created");
    }
}
