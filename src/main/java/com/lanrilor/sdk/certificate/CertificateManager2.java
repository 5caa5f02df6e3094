package com.lanrilor.sdk.certificate;

import i.a.d.a;

public class CertificateManager2 {

    public static CertificateManager2 getInstance() {
        return a.a(CertificateManager2.class);
    }

    /**
     * The SCEP fetcher is the only provider returned here.
     */
    public CertificateProvider getCertificateProvider() {
      return a.a(SCEPCertificateFetcher.class);
    }


}
