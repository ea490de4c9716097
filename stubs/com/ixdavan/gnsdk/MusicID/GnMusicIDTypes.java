package com.ixdavan.gnsdk.MusicID;

/**
 * Stand-in for the recognition SDK's MusicID type constants (the SDK is a native library that no
 * registry serves). The stand-in has no music database, so it names no fingerprint type.
 */
public class GnMusicIDTypes {

    public enum GnFingerprintType {
        ;

        public String getFingerprintType() {
            return name();
        }
    }
}
