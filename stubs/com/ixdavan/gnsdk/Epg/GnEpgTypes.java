package com.ixdavan.gnsdk.Epg;

/**
 * Stand-in for the recognition SDK's EPG type constants (the SDK is a native library that no
 * registry serves). The stand-in has no programme guide, so it names no provider country.
 */
public class GnEpgTypes {

    public enum GnEpgTvProviderCountry {
        ;

        public String getTvProviderCountry() {
            return name();
        }
    }
}
