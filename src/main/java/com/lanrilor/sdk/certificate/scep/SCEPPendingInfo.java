package com.lanrilor.sdk.certificate.scep;

import java.util.List;

/**
 * What a pending enrollment needs to be polled again: the CA chain and the transaction id that
 * holds the pending request's key.
 */
public class SCEPPendingInfo {
    private final List<String> certificateChain;
    private final String privateKey;

    /**
     * The list is stored as given, so later changes by the caller show through
     * getCertificateChain.
     */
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
