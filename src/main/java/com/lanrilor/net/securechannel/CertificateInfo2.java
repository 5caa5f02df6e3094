/*
 * Holds a certificate's bytes and a check-in URL as one value; isValid accepts it only when the
 * bytes are non-null and the URL is non-null and non-empty, so EMPTY is never valid.
 */
package com.lanrilor.net.securechannel;

public class CertificateInfo2 {
    public static final CertificateInfo2 EMPTY = new CertificateInfo2(null, null);
    public byte[] certificate;
    public final String checkInUrl;

    public CertificateInfo2(byte[] certificateBytes, String checkInUrl) {
        this.certificate = certificateBytes;
        this.checkInUrl = checkInUrl;
    }

    public String getCheckInUrl() {
        return this.checkInUrl;
    }

    public byte[] getCertificate() {
        return this.certificate;
    }

    public boolean isValid() {
        return this.certificate != null && this.checkInUrl != null && this.checkInUrl.length() > 0;
    }
}
