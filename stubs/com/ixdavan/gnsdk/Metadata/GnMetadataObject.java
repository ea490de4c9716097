package com.ixdavan.gnsdk.Metadata;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jni.fpcache.GnsdkFpCache;
import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's metadata object (GDO) (the SDK is a native library that no
 * registry serves). Its handle holds one record of the stand-in's plain "key = value" format
 * (jni.fpcache.GnsdkFpCache); an object reads the keys under its prefix ("airing.",
 * "channel.", ...). Two objects over the same record and prefix are equal.
 */
public class GnMetadataObject implements IGnMetadataObject {

    public final GnsdkHandle handle;
    private final String mPrefix;
    private final Map<String, String> mFields;

    public GnMetadataObject(GnsdkHandle handle) {
        this(handle, "");
    }

    public GnMetadataObject(GnsdkHandle handle, String prefix) {
        this.handle = handle;
        mPrefix = prefix;
        mFields = GnsdkFpCache.fields(handle.blob == null ? "" : new String(handle.blob, StandardCharsets.UTF_8));
    }

    /** The value of key under this object's prefix, or null. */
    protected String value(String key) {
        return mFields.get(mPrefix + key);
    }

    /** Whether the record holds any key under prefix (relative to this object's). */
    protected boolean has(String prefix) {
        for (String key : mFields.keySet()) {
            if (key.startsWith(mPrefix + prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The external ids of this object: its "xid.&lt;source&gt; = value" keys. */
    public Iterator<GnExternalID> getExternalIDs() {
        List<GnExternalID> ids = new ArrayList<>();
        String xid = mPrefix + "xid.";
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            if (field.getKey().startsWith(xid)) {
                ids.add(new GnExternalID(field.getKey().substring(xid.length()), field.getValue()));
            }
        }
        return ids.iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        GnMetadataObject other = (GnMetadataObject) o;
        return mPrefix.equals(other.mPrefix) && Arrays.equals(handle.blob, other.handle.blob);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(handle.blob) * 31 + mPrefix.hashCode();
    }
}
