package com.ixdavan.gnsdk.Metadata;

/**
 * Stand-in for the recognition SDK's external id (the SDK is a native library that no registry
 * serves): an id that another system (its source) gives the same object.
 */
public class GnExternalID implements IGnExternalID {

    private final String mSource;
    private final String mValue;

    public GnExternalID(String source, String value) {
        mSource = source;
        mValue = value;
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public String getValue() {
        return mValue;
    }
}
