/*
 * Hands out Koin-managed objects: its own instance, and the SCEPCertificateFetcher bound in Koin,
 * returned as the certificate provider.
 */
package com.lanrilor.sdk.certificate;

import org.koin.java.KoinJavaComponent;

public class CertificateManager2 {

    public static CertificateManager2 getInstance() {
        return KoinJavaComponent.get(CertificateManager2.class);
    }

    public CertificateProvider getCertificateProvider() {
      return KoinJavaComponent.get(SCEPCertificateFetcher.class);
    }


}
