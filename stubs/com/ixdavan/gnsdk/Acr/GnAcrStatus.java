package com.ixdavan.gnsdk.Acr;

/**
 * Stand-in for the recognition SDK's ACR status (the SDK is a native library that no registry
 * serves). The stand-in's status types: 10 query begin, 45 fingerprint started, 50 fingerprint
 * generated, 80 silence ratio (the value is the silent share of the audio, 0 to 1), 100 local
 * lookup complete, 700 transition (the stand-in looks up its own cache only, so it reports no
 * network error).
 */
public class GnAcrStatus {

    private final int mStatusType;
    private final float mValue;
    private final String mMessage;

    public GnAcrStatus(int statusType, float value, int percentComplete, String message) {
        mStatusType = statusType;
        mValue = value;
        mMessage = message;
    }

    public int getStatusType() {
        return mStatusType;
    }

    public float getValue() {
        return mValue;
    }

    /** An error status carries its code in the value. */
    public int getError() {
        return (int) mValue;
    }

    public String getErrorDescpription() {
        return mMessage;
    }
}
