package com.lanrilor.sdk.certificate;

/**
 * What the console's certificate request answered with: the certificate itself, or the details
 * of a SCEP enrollment that gets it.
 */
public enum CertificateResponseType {
    CERTIFICATE,
    /**
     * No certificate comes back yet; a SCEP enrollment has to run to obtain it.
     */
    SCEP
}
