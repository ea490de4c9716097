package com.ixdavan.gnsdk.Manager;

import com.ixdavan.gnsdk.Metadata.GnTypes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's user (the SDK is a native library that no registry serves).
 * A user carries the client id, client tag and application version it was registered with, as
 * given; its serialized form (Base64 of those lines) restores it. Nothing is registered online.
 */
public class GnUser extends GnObject {

    private final String mSerialized;

    public GnUser(GnTypes.GnUserRegisterMode mode, String clientId, String clientTag, String appVersion)
            throws GnException {
        if (mode == null || clientId == null || clientId.isEmpty() || clientTag == null || clientTag.isEmpty()) {
            throw new GnException("No client ID or tag for a new user.");
        }
        String lines = mode.name() + "\n" + clientId + "\n" + clientTag + "\n" + appVersion;
        mSerialized = Base64.getEncoder().encodeToString(lines.getBytes(StandardCharsets.UTF_8));
        mNativeHandle = new GnsdkHandle(mSerialized.getBytes(StandardCharsets.UTF_8));
    }

    public GnUser(String serializedUser) throws GnException {
        String[] lines;
        try {
            lines = new String(Base64.getDecoder().decode(serializedUser), StandardCharsets.UTF_8).split("\n", -1);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new GnException("Not a serialized user.");
        }
        if (lines.length != 4 || lines[1].isEmpty()) {
            throw new GnException("Not a serialized user.");
        }
        mSerialized = serializedUser;
        mNativeHandle = new GnsdkHandle(mSerialized.getBytes(StandardCharsets.UTF_8));
    }

    public String getSerializedUser() {
        return mSerialized;
    }

    public GnObject getGnUserHandle() {
        return this;
    }

    @Override
    protected void gnCleanup() {
    }
}
