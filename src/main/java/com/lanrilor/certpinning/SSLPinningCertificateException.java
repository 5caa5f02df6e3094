/*
 * Marks certificate failures raised by the pinning code as a CertificateException subtype; the
 * two-argument forms keep either the detail text or the cause.
 */
package com.lanrilor.certpinning;

import java.security.cert.CertificateException;

public class SSLPinningCertificateException extends CertificateException
{
    public SSLPinningCertificateException(String message)
    {
        super();
    }

    public SSLPinningCertificateException(String msg, String detailMsg)
    {
        super(detailMsg);
    }

    public SSLPinningCertificateException(String msg, Throwable throwable)
    {
        super(throwable);
    }
}
