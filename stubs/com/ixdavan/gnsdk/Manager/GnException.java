package com.ixdavan.gnsdk.Manager;

import jni.manager.GnsdkErrors;

/**
 * Stand-in for the recognition SDK's exception (the SDK is a native library that no registry
 * serves). Try turns a failing native result code into this exception.
 */
public class GnException extends Exception {

    public GnException(String message) {
        super(message);
    }

    /** Throws for a severe (failure) code; success and warnings pass. */
    public static void Try(int error) throws GnException {
        if (GnsdkErrors.GNSDKERR_SEVERE(error)) {
            throw new GnException(String.format("GNSDK error 0x%08x (package %d, code %d)", error,
                    GnsdkErrors.GNSDKERR_PKG_ID(error), GnsdkErrors.GNSDKERR_ERROR_CODE(error)));
        }
    }
}
