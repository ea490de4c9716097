package com.ixdavan.gnsdk.Metadata;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.MetadataACR.GnAcrMatch;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jni.fpcache.GnsdkFpCache;
import jni.manager.GnsdkErrors;
import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's query result (the SDK is a native library that no registry
 * serves). Its handle holds the records the lookup found, in the stand-in's plain format; an
 * empty result holds none.
 */
public class GnResult {

    private final GnsdkHandle mHandle;

    public GnResult(GnsdkHandle handle) {
        mHandle = handle;
    }

    /** The ACR matches, one per record. */
    public GnIterator getAcrMatch() throws GnException {
        if (mHandle == null || mHandle.blob == null) {
            GnException.Try(GnsdkErrors.SDKMGRERR_HandleObjectInvalid);
        }
        List<GnAcrMatch> matches = new ArrayList<>();
        for (String record : GnsdkFpCache.records(new String(mHandle.blob, StandardCharsets.UTF_8))) {
            matches.add(new GnAcrMatch(new GnsdkHandle(record.getBytes(StandardCharsets.UTF_8))));
        }
        return new GnIterator(matches.iterator());
    }
}
