package com.lanrilor.sdk.certificate;

/**
 * A callback to indicate whether a certificate has been successfully fetched.
 */
public interface CertificateFetchCallback {
    /**
     * Receives the outcome of a certificate fetch.
     */
    void onResult(final CertificateFetchResult result);
}
