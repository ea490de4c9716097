package com.velnenor.acr.macaron;

/**
 * Collect all credentials for Ixdavan services in one place.
 */
public class GnCredentials {

    /**
     * The license associated with the Client ID. Retrieved from Ixdavan
     */
    private static final String GN_LICENCE = "YOUR_IXDAVAN_LICENSE";

    /**
     * The User ID we have retrieved from Ixdavan. Always the same.
     */
    private static final String GN_USER_ID = "YOUR_IXDAVAN_CLIENT_ID";

    private static final String GN_USER_TAG = "YOUR_IXDAVAN_USER_TAG";

    /**
     * All three values are compile-time constants, so every caller gets the same string for the
     * life of the process.
     */
    public static String getUserId() {
        return GN_USER_ID;
    }

    public static String getUserTag() {
        return GN_USER_TAG;
    }

    public static String getLicence() {
        return GN_LICENCE;
    }

}
