/*
 * Stores private keys and certificates in a platform KeyStore under per-identifier aliases, and
 * uses sdkCertificateStore as the index of which aliases belong to which identifier. Each index
 * row is a Triple of a row id, the identifier and an optional alias; readers look up rows and then
 * fetch each keystore entry by its built alias, while writers change the keystore first and then
 * the index. A read-write lock guards these paths. Listeners are told asynchronously after every
 * store or removal.
 */
package com.lanrilor.storage

import com.lanrilor.util.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.PrivateKey
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

open class DefaultSDKKeyStore(open val sdkCertificateStore: CertificateStore) : SDKKeyStore {
    private val TAG = DefaultSDKKeyStore::class.java.simpleName
    /**
     * The KeyStore is loaded with no input stream and no password, so entries exist only through
     * storeEntry calls on this instance.
     */
    private val keyStore: KeyStore = KeyStore.getInstance("AWKeyStore").apply {
        load(null, null)
    }
    private val lock: ReadWriteLock = ReentrantReadWriteLock()

    /**
     * Because this is a set, adding the same listener twice still gives it one notification per
     * change.
     */
    private val listeners: MutableSet<SDKKeyStore.Listener> = Collections.synchronizedSet(HashSet<SDKKeyStore.Listener>())

    override fun addListener(listener: SDKKeyStore.Listener) {
        listeners.add(listener)
    }

    /**
     * For rows (5, "vpn", "client") and (6, "vpn", null), this reads the aliases "vpn-client" and
     * "vpn". It returns null when the identifier has no rows or when any lookup or cast throws,
     * never a partial list.
     */
    override fun getEntries(identifier: String): List<SDKKeyStore.Entry>? {
        val entries: MutableList<SDKKeyStore.Entry> = ArrayList()
        try {
            lock.readLock().lock()
            val certificateList = sdkCertificateStore.getCertificatesForIdentifier(identifier) ?: return null

            for (row in certificateList) {
                val entryAlias = when {
                    row.third != null -> "${row.second}-${row.third}"
                    else -> row.second
                }

                // Entries are read with a null password, matching how storeEntry writes them; a
                // missing key means the alias holds a certificate entry.
                val key = keyStore.getKey(entryAlias, null)
                if (key == null) {
                    val cert = keyStore.getCertificate(entryAlias) as X509Certificate
                    entries.add(SDKKeyStore.Entry.CertificateEntry(entryAlias, cert))
                } else {
                    val privateKey = key as PrivateKey
                    val chain = keyStore.getCertificateChain(entryAlias)
                    entries.add(SDKKeyStore.Entry.PrivateKeyEntry(entryAlias, privateKey, chain))
                }
            }
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to retrieve entries with Identifier $identifier", e)
            return null
        } finally {
            lock.readLock().unlock()
        }

        return entries
    }

    /**
     * Only the first certificate of each chain is checked against the current time. An empty entry
     * list gives true, and a parse or lookup failure in getEntries gives false.
     */
    override fun isValid(identifier: String): Boolean {
        val entries = getEntries(identifier) ?: return false
        return try {
            for (entry in entries) {
                val cert = when (entry) {
                    is SDKKeyStore.Entry.PrivateKeyEntry -> entry.certificateChain[0] as X509Certificate
                    is SDKKeyStore.Entry.CertificateEntry -> entry.certificate
                }
                cert.checkValidity()
            }
            true
        } catch (e: CertificateExpiredException) {
            false
        } catch (e: CertificateNotYetValidException) {
            false
        }
    }

    /**
     * Holding the write lock lets getAliases and removeEntries take the read lock reentrantly on
     * the same thread, so the whole clear runs without interleaved readers.
     */
    override fun clear() {
        try {
            AppLogger.debugWithTag(TAG, "Clearing SDK KeyStore")
            lock.writeLock().lock()
            val aliases = getAliases()
            for (alias in aliases) {
                removeEntries(alias)
            }
        } finally {
            lock.writeLock().unlock()
        }
    }

    override fun getCaCertificates(): List<X509Certificate>? {
        val caCerts = mutableListOf<X509Certificate>()
        try {
            lock.readLock().lock()
            // Only rows that the index has tagged with the CA usage are read. Each one must
            // resolve to a certificate in the keystore.
            val certInfo = sdkCertificateStore.getCertificatesForUsage(SDKKeyStore.CertificateUsage.CA_CERTIFICATE)
                ?: return null
            for (row in certInfo) {
                val alias = buildAlias(row)
                val cert = keyStore.getCertificate(alias) as X509Certificate
                caCerts.add(cert)
            }
        } catch (e: KeyStoreException) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to retrieve CA certificates from keyStore", e)
            return null
        } finally {
            lock.readLock().unlock()
        }

        return caCerts
    }

    /**
     * A single row counts as multiple when it has an alias, since the identifier may then also
     * hold or gain differently aliased entries.
     */
    override fun hasMultipleEntries(identifier: String): Boolean {
        try {
            lock.readLock().lock()
            val rows = sdkCertificateStore.getCertificatesForIdentifier(identifier) ?: return false
            return when {
                rows.size > 1 -> true
                else -> rows[0].third != null
            }
        } finally {
            lock.readLock().unlock()
        }

    }

    /**
     * Each row's keystore entry is deleted before its index row, which is removed by its numeric
     * id. The return value reflects only the last deleteCertificate call. Listeners are notified
     * even if a KeyStoreException stopped the loop.
     */
    override fun removeEntries(identifier: String): Boolean {
        var result = false
        try {
            lock.readLock().lock()
            val rows = sdkCertificateStore.getCertificatesForIdentifier(identifier) ?: return false
            for (row in rows) {
                val alias = buildAlias(row)
                keyStore.deleteEntry(alias)
                result = sdkCertificateStore.deleteCertificate(row.first)
                AppLogger.debugWithTag(TAG, "remove entry with Identifier $identifier from SDK KeyStore $result")
            }

        } catch (e: KeyStoreException) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to remove certificates from keyStore with Identifier $identifier", e)
        } finally {
            lock.readLock().unlock()
        }

        fireKeyStoreChanged(identifier)
        return result
    }

    /**
     * Checks the index only, without touching the keystore or taking the lock.
     */
    override fun containsEntries(identifier: String): Boolean {
        val rows = sdkCertificateStore.getCertificatesForIdentifier(identifier)
        return rows != null
    }

    @Throws(KeyStoreException::class, CertificateParsingException::class)
    override fun storeEntry(identifier: String, entry: SDKKeyStore.Entry) {
        try {
            lock.writeLock().lock()
            when (entry) {
                is SDKKeyStore.Entry.PrivateKeyEntry -> {
                    // Private keys are always stored under "identifier-alias", for example
                    // "vpn-client", which is the form buildAlias rebuilds from a row with an
                    // alias.
                    val alias = "$identifier-${entry.alias}"
                    keyStore.setKeyEntry(
                        alias,
                        entry.privateKey,
                        null,
                        entry.certificateChain
                    )
                    // The index is updated only after setKeyEntry succeeds. If the keystore
                    // throws, the exception is logged and rethrown and no listener is notified.
                    sdkCertificateStore.addCertificateAlias(identifier, entry.alias)
                    sdkCertificateStore.saveCertificateUsages(identifier, entry.alias, entry.certificateChain[0])
                }

                is SDKKeyStore.Entry.CertificateEntry -> {
                    // A certificate without an alias is stored under the bare identifier, matching
                    // a row whose third element is null.
                    val theAlias = when {
                        entry.alias != null -> "$identifier-${entry.alias}"
                        else -> identifier
                    }
                    keyStore.setCertificateEntry(
                        theAlias,
                        entry.certificate
                    )
                    sdkCertificateStore.addCertificateAlias(identifier, entry.alias)
                    sdkCertificateStore.saveCertificateUsages(identifier, entry.alias, entry.certificate)
                }
            }
        } catch (e: KeyStoreException) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to store key-entry with Identifier $identifier", e)
            throw e
        } finally {
            lock.writeLock().unlock()
        }
        // Notification happens after the write lock is released and only when storing succeeded.
        fireKeyStoreChanged(identifier)
        AppLogger.debugWithTag(TAG, "Successfully saved entry with Identifier $identifier to SDK KeyStore")
    }

    /**
     * Returns identifiers from the index rather than keystore aliases, so clear removes entries
     * one identifier at a time.
     */
    open fun getAliases(): Set<String> {
        try {
            lock.readLock().lock()
            return sdkCertificateStore.getIdentifiers()
        } finally {
            lock.readLock().unlock()
        }
    }

    private fun fireKeyStoreChanged(identifier: String) {
        // A new scope is created for each change, so this returns at once and callbacks run later
        // on the Default dispatcher, not on the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            listeners.forEach { it.onKeyStoreChanged(identifier) }
        }
    }

    /**
     * Turns an index row into a keystore alias: "identifier-alias" when an alias is present,
     * otherwise the identifier alone.
     */
    private fun buildAlias(row: Triple<Int, String, String?>): String {
        return when {
            row.third != null -> "${row.second}-${row.third}"
            else -> row.second
        }
    }
}
