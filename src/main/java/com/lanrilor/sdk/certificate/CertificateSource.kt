/*
 * Names a certificate by an identifier and carries it either as a single X509Certificate or as a
 * whole KeyStore.
 */
package com.lanrilor.sdk.certificate

import java.security.KeyStore
import java.security.cert.X509Certificate

sealed class CertificateSource(val identifier: String) {
    class X509CertificateSource(identifier: String, val certificate: X509Certificate) :
        CertificateSource(identifier)

    class KeyStoreSource(identifier: String, val keyStore: KeyStore) :
        CertificateSource(identifier)
}
