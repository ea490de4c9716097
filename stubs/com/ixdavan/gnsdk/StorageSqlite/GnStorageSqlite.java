package com.ixdavan.gnsdk.StorageSqlite;

/**
 * Stand-in for the recognition SDK's SQLite storage settings (the SDK is a native library that no
 * registry serves). The stand-in stores nothing on disk; the settings are only remembered.
 */
public class GnStorageSqlite {

    private String mFolder;
    private String mTemporaryFolder;
    private int mFileSizeKb;
    private int mMemorySizeKb;

    public void setStorageFolder(String folder) {
        mFolder = folder;
    }

    public void setStorageTemporaryFolder(String folder) {
        mTemporaryFolder = folder;
    }

    public void setStorageFileSize(int kilobytes) {
        mFileSizeKb = kilobytes;
    }

    public void setStorageMemorySize(int kilobytes) {
        mMemorySizeKb = kilobytes;
    }
}
