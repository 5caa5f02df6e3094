package com.lanrilor.sdk.certificate;

/**
 * A base interface for certificate providers.
 */
public interface CertificateProvider {
    /**
     * Fetches the certificate stored under the given alias.
     */
    CertificateFetchResult fetchCertificate(String alias);

    boolean hasCertificate(final String alias);
}
