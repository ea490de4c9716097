package com.ixdavan.gnsdk.Metadata;

/**
 * Stand-in for the recognition SDK's type constants (the SDK is a native library that no
 * registry serves).
 */
public class GnTypes {

    /** How a new user is registered: Online registers with the service the client id names. */
    public enum GnUserRegisterMode {
        Online
    }
}
