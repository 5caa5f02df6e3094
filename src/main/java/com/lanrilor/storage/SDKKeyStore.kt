/*
 * Defines an identifier-keyed store for private-key and certificate entries, with validity checks,
 * removal, lookup of CA certificates, and listeners that are told which identifier changed.
 */
package com.lanrilor.storage

import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate

interface SDKKeyStore {
    /**
     * A certificate entry may have no alias, while a private-key entry always has one and carries
     * the whole chain.
     */
    sealed class Entry(val alias: String?) {
        class CertificateEntry(alias: String? = null, val certificate: X509Certificate) : Entry(alias)
        class PrivateKeyEntry(
            alias: String,
            val privateKey: PrivateKey,
            val certificateChain: Array<Certificate>,
        ) : Entry(alias)
    }
    @Throws(KeyStoreException::class, CertificateParsingException::class)
    fun storeEntry(identifier: String, entry: Entry)
    fun getEntries(identifier: String): List<Entry>?
    fun isValid(identifier: String): Boolean
    fun removeEntries(identifier: String): Boolean
    fun hasMultipleEntries(identifier: String): Boolean
    fun getCaCertificates(): List<X509Certificate>?
    fun clear()

    fun addListener(listener:Listener)

    interface Listener {
        fun onKeyStoreChanged(identifier: String)
    }

    fun containsEntries(identifier: String): Boolean

    /**
     * The integer values identify usages where they are stored or queried.
     */
    enum class CertificateUsage(val value: Int) {
        CA_CERTIFICATE(1),
        AUTHENTICATION_CERTIFICATE(2),
        SIGNING_CERTIFICATE(3),
        ENCRYPTION_CERTIFICATE(4)
    }

}
