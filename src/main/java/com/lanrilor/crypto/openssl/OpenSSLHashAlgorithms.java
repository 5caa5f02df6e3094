package com.lanrilor.crypto.openssl;

/**
 * Hash algorithms a CryptoProvider hashes with, by their JCA names.
 */
public enum OpenSSLHashAlgorithms {
    FIPS_SHA_256("SHA-256");

    /**
     * Standard JCA algorithm name, in the form MessageDigest.getInstance takes.
     */
    public final String jcaName;

    OpenSSLHashAlgorithms(String jcaName) {
        this.jcaName = jcaName;
    }
}
