package com.lanrilor.sdk.certificate.scep;

import java.util.List;

/**
 * A SCEP enrollment the server left pending: the certificate chain received so far and the
 * private key (pending id) to poll with once the request is approved.
 */
public class SCEPPendingInfo {
    private final List<String> certificateChain;
    private final String privateKey;

    public SCEPPendingInfo(List<String> certificateChain, String privateKey) {
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    }

    public List<String> getCertificateChain() {
        return certificateChain;
    }

    public String getPrivateKey() {
        return privateKey;
    }
}
