package com.lanrilor.mutualtls

import java.security.KeyStore

/**
 * Built by KeyStoreCertificateStorage and accessible via SDKContext.
 */
interface ClientCertificateStorage {
    /**
     * Verifies whether policy exists for given host.
     *
     * @param host used to look up the policy
     *
     * @return certificate renewal info; null if policy is not found for given host.
     */
    fun getRotationPolicy(host: String): CertificateRenewalPolicy?

    /**
     * getEntryAlias attempts to verify whether a certificate exists for a given host.
     *
     * @param host used to build the key alias
     *
     * @return String; identifying the key entry; null if no key entry is found for given host.
     */
    fun getEntryAlias(host: String): String?

    /**
     * Gets an instance of key store configured to provide exclusive access to storage provided to
     * the SDK.
     *
     * @return KeyStore provides storage.
     */
    val keyStore: KeyStore
}
