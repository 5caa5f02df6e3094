package com.lanrilor.sdk.certificate.scep;

import java.util.List;

/**
 * Told how a SCEP enrollment ended.
 */
public interface SCEPEnrollmentStatusListener {
    void onFailure(int errorCode, String errorDetails);

    /**
     * The CA has not issued the certificate yet; the chain and the transaction id let a later
     * poll ask again.
     */
    void onPending(List<String> scepCertificate, String pendingId);

    /**
     * Success hands over the key store and its password together in one SCEPKeyStore.
     */
    void onSuccess(SCEPKeyStore scepKeyStore);
}
