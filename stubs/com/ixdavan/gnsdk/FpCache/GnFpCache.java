package com.ixdavan.gnsdk.FpCache;

import com.ixdavan.gnsdk.Manager.GnException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jni.fpcache.GnsdkFpCache;

/**
 * Stand-in for the recognition SDK's fingerprint cache (the SDK is a native library that no
 * registry serves). ingest reads a whole bundle through the delegate and adds its records to the
 * process-wide cache that ACR queries look their signatures up in. The stand-in keeps the cache in
 * memory; the storage location is only remembered.
 */
public class GnFpCache {

    private static final int CHUNK = 4096;

    private String mStorageName;
    private String mStoragePath;

    public void storageLocationSet(String name, String path) {
        mStorageName = name;
        mStoragePath = path;
    }

    public void ingest(InputStream bundle, IGnFpCacheSourceDelegate source) throws GnException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        while (true) {
            int[] read = {0};
            Boolean[] exhausted = {Boolean.FALSE};
            source.readBundleData(bundle, buffer, CHUNK, read, exhausted);
            if (exhausted[0] || read[0] <= 0) {
                break;
            }
            data.write(buffer, 0, read[0]);
        }
        GnException.Try(GnsdkFpCache.gnsdk_fpcache_ingest(data.toByteArray(), data.size()));
    }
}
