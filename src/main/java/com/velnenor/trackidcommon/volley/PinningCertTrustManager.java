/*
 * Accepts a server certificate chain only when the SHA-1 digest of the encoded public key of the
 * leaf, or of a certificate reached by following issuers inside the chain, is among a preset set
 * of lowercase hex strings. checkServerTrusted walks upward from chain[0], checking each
 * certificate's dates and its signature against the issuer found by subject name. The walk stops
 * at a pin match or at a self-issued certificate. A leaf that passed is kept in a synchronized set
 * so later calls skip the walk. Client authentication is always refused.
 */
package com.velnenor.trackidcommon.volley;

import com.velnenor.trackidcommon.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

/**
 * This is a custom X509TrustManager used for checking certificates.
 * It is used for certificate pinning.
 * The application supplies a list of SHA-1 hashes of the public keys of all the certificates
 * it trusts. If any certificate in the trust tree matches then the certificate is accepted.
 */
public class PinningCertTrustManager implements X509TrustManager {

    private static final String LOG_TAG = "TrackId-Common" + PinningCertTrustManager.class
            .getSimpleName();

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    private static final byte[] EMPTY_HASH = new byte[0];

    /**
     * Leaf certificates that already passed; entries are never removed, and lookups use
     * X509Certificate equality.
     */
    private HashSet<X509Certificate> validCerts = new HashSet<>();

    /**
     * Entries are compared exactly with byteArrayToHexString output, so only lowercase hex without
     * separators can match.
     */
    private HashSet<String> preApprovedHashes = new HashSet<>();

    private MessageDigest digest;

    public PinningCertTrustManager() {
        this(null);
    }

    /**
     * A null array leaves no pins, so every server chain is rejected; duplicate hashes collapse
     * into one entry.
     */
    public PinningCertTrustManager(String[] certs) {
        if (certs != null) {
            for (String cert : certs) {
                preApprovedHashes.add(cert);
            }
        }
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // digest stays null here, and createHash then returns EMPTY_HASH for every
            // certificate.
            Log.e(LOG_TAG, "Failed to create message digest, no networking will work");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        throw new CertificateException("Client trust not supported");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        if (!isAlreadyCheckedAndValid(chain[0])) {
            //certificate is not validated
            boolean validHashFound = false;
            X509Certificate cert = chain[0];
            // Bounding the steps by chain.length stops a loop of issuers from cycling forever.
            // Example: for [leaf, intermediate, root] with only the intermediate pinned, the leaf
            // misses, is verified with the intermediate's key, then the intermediate matches.
            for (int i = 0; i < chain.length && cert != null; i++) {
                // An expired or not-yet-valid certificate throws before its hash is even computed.
                cert.checkValidity();
                //check if hash is enough
                byte[] hash = createHash(cert);
                if (isValidHash(hash)) {
                    // The leaf is cached rather than the matching certificate, since the next
                    // lookup is done with chain[0].
                    setAsAlreadyCheckedAndValid(chain[0]);
                    validHashFound = true;
                    break;
                } else {
                    X500Principal subjectX500 = cert.getSubjectX500Principal();
                    X500Principal issuerX500 = cert.getIssuerX500Principal();
                    // A self-issued certificate that is not pinned ends the walk, which leads to
                    // the exception below.
                    if (subjectX500.equals(issuerX500)) {
                        //reached a root that is not pinned
                        break;
                    }
                    //validate sig
                    X509Certificate issuer = findCertificate(chain, issuerX500);
                    if (issuer == null) {
                        throw new CertificateException(
                                "Cannot validate certificate. (Issuer not found)");
                    }
                    try {
                        // Verifying against the issuer's key ties each step to the next before
                        // that issuer's own hash is checked.
                        cert.verify(issuer.getPublicKey());
                    } catch (NoSuchAlgorithmException e) {
                        throw new CertificateException(
                                "Cannot validate certificate. " + e.getMessage());
                    } catch (InvalidKeyException e) {
                        throw new CertificateException(
                                "Cannot validate certificate. " + e.getMessage());
                    } catch (NoSuchProviderException e) {
                        throw new CertificateException(
                                "Cannot validate certificate. " + e.getMessage());
                    } catch (SignatureException e) {
                        throw new CertificateException(
                                "Cannot validate certificate. " + e.getMessage());
                    }
                    cert = issuer;
                }
            }

            // Also reached when the loop uses up chain.length steps without a match.
            if (!validHashFound) {
                throw new CertificateException("Cannot validate certificate. (No valid hash found)");
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        //not used in our case
        return null;
    }

    private synchronized boolean isAlreadyCheckedAndValid(X509Certificate cert) {
        return validCerts.contains(cert);
    }

    private synchronized void setAsAlreadyCheckedAndValid(X509Certificate cert) {
        validCerts.add(cert);
    }

    private boolean isValidHash(byte[] hash) {
        String hashHex = byteArrayToHexString(hash);
        return preApprovedHashes.contains(hashHex);
    }

    private X509Certificate findCertificate(X509Certificate[] chain, X500Principal x500) {
        for (X509Certificate cert : chain) {
            if (cert.getSubjectX500Principal().equals(x500)) {
                return cert;
            }
        }
        return null;
    }

    /**
     * Synchronized because the one MessageDigest instance is shared and keeps internal state
     * between calls.
     */
    private synchronized byte[] createHash(X509Certificate certificate) {
        if (digest != null) {
            return digest.digest((certificate.getPublicKey().getEncoded()));
        }

        return EMPTY_HASH;
    }

    private static String byteArrayToHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps negative bytes from giving a negative index; for example,
            // byte -6 becomes 250, which yields 'f' and 'a'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

}
