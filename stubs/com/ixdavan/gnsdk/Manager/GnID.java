package com.ixdavan.gnsdk.Manager;

/**
 * Stand-in for the recognition SDK's id of a metadata object (the SDK is a native library that
 * no registry serves): its TUI, tag and id source.
 */
public class GnID {

    public String ID;
    public String Tag;
    public IDSource Source;

    /** Where an id comes from, as the native layer names it. */
    public static class IDSource {
        private final String mType;

        public IDSource(String type) {
            mType = type;
        }

        public String getIDSourceType() {
            return mType;
        }
    }
}
