package com.velnenor.trackidcommon.volley;

/**
 * Class holding certificate hashes.
 */
public class CertificateHashes {

    /**
     * A list of all certs in use.
     */
    private static final String VERISIGN_CLASS_3 = "b181081a19a4c0941ffae89528c124c99b34acc7";

    private static final String ORIGIN_SELF_SIGNED = "1c2d8c80bee81957570de65dcdc587355c54bdc5";

    private static final String GEOTRUST_GLOBAL_CA = "c07a98688d89fbab05640c117daa7d65b8cacc4e";

    private static final String DIGICERT_HIGH_ASSURANCE_CA3 = "95f9d7434b1ce71def4211ee6be3c0e0256fad95";

    private static final String CYBERTRUST_GLOBAL_ROOT = "597912de6175d66fc423b7771374c796de6f8872";

    private static final String GLOBALSIGN_ROOT_CA = "87dbd45fb0928d4e1df81567e7f2abafd62b6775";

    /**
     * Get all certificate hashes used by the application.
     *
     * @return list of all certificates
     */
    public static String[] getAllCerts() {
        return new String[]{DIGICERT_HIGH_ASSURANCE_CA3,
                ORIGIN_SELF_SIGNED,
                GEOTRUST_GLOBAL_CA,
                VERISIGN_CLASS_3,
                CYBERTRUST_GLOBAL_ROOT,
                GLOBALSIGN_ROOT_CA };
    }
}
