/*
 * Resolves a per-host client key manager for mutual TLS and hands it out only while the host's
 * leaf certificate is still valid. getKeyManagers gets the storage from the SDK context and reuses
 * a cached manager or builds one when the host has both a rotation policy and a key-entry alias.
 * It then attaches the current key store and runs validateChain. That check compares the leaf with
 * its expiry and the host's rotation policy, and can notify the application's
 * CertificateRotationListener. The cache and the notified-host list live on the singleton returned
 * by orCreate.
 */
package com.lanrilor.mutualtls

import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificateUtils
import java.security.KeyStoreException
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager

/**
 * Provides caching of mTLS key manager instances.
 * Verifies if the client certificate is expired/nearing the expiration.
 */
internal class ClientKeyManagerFactory {
    /**
     * Hosts whose listener has already been called; entries are only added, so each host is
     * notified at most once for this instance.
     */
    private val notifiedHosts: MutableList<String> = ArrayList()
    /**
     * Cached managers keyed by host; only managers built with causedByServer true are stored here.
     */
    private val keyManagers: MutableMap<String, ClientTlsAuthKeyManager> = LinkedHashMap<String, ClientTlsAuthKeyManager>()

    @Synchronized
    fun getKeyManagers(host: String, context: SDKContext, causedByServer: Boolean): Array<KeyManager?>? {
        try {
            // With no storage configured, the method returns null and no manager is built or
            // cached.
            val storage: ClientCertificateStorage = context.getClientCertificateStorage() ?: return null

            val keyManager: ClientTlsAuthKeyManager? = if (keyManagers.containsKey(host))
                keyManagers[host]!!
            else
                createKeyManager(host, storage, causedByServer)

            if (keyManager != null) {
                // The key store is reattached on every call, so cached managers read from the
                // storage's current key store.
                keyManager.setKeyStore(storage.keyStore)
                // A manager is returned only when validateChain reports a currently valid leaf;
                // expired or missing chains yield null.
                if (validateChain(keyManager, context, storage.getRotationPolicy(host))) {
                    return arrayOf(keyManager)
                }
            }
        } catch (e: Exception) {
            // Any failure is logged and turned into a null result, so callers never see the
            // exception.
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to create key manager ", e)
        }
        return null
    }

    private fun createKeyManager(host: String, storage: ClientCertificateStorage, causedByServer: Boolean): ClientTlsAuthKeyManager? {
        // A host with no rotation policy gets no manager, even if a key entry exists for it.
        if (storage.getRotationPolicy(host) == null) return null

        AppLogger.debugWithTag(TAG, "Building KeyManager for $host")
        val keyAlias: String? = storage.getEntryAlias(host)
        if (keyAlias == null) return null else {
            val keyManager = ClientTlsAuthKeyManager(host, keyAlias)

            // A non-server-caused build evicts any cached entry for the host, so the next call
            // builds a fresh manager.
            if (causedByServer) keyManagers[host] = keyManager else keyManagers.remove(host)

            return keyManager
        }
    }

    fun validateChain(keyManager: ClientTlsAuthKeyManager, context: SDKContext, rotationPolicy: CertificateRenewalPolicy?): Boolean {
        try {
            // The chain is looked up under the manager's fixed alias; index 0 is treated as the
            // leaf.
            val chain: Array<X509Certificate>? = keyManager.getCertificateChain(keyManager.alias);

            if (chain != null) {
                val validLeaf = 1
                val expiredLeaf = 0


                // Expired leaf: the listener gets state 0 and false is returned. Valid leaf: the
                // listener gets state 1 only if rotation is due, and true is returned.
                val state = if (!CertificateUtils.isCurrentlyValid(chain.get(0))) {
                    notifyRotationListener(context, keyManager.host, expiredLeaf, chain.get(0).notAfter.time)
                    expiredLeaf
                } else {
                    if (needsRotation(chain.get(0), rotationPolicy)) {
                        notifyRotationListener(context, keyManager.host, validLeaf, chain.get(0).notAfter.time);
                    }
                    validLeaf
                }
                return state == validLeaf // expired state will indicate false
            }
        } catch (e: KeyStoreException) {
            AppLogger.warnWithTagAndThrowable(TAG, "KeyStore error", e);
        }
        return false
    }

    private fun needsRotation(certificate: X509Certificate, rotationPolicy: CertificateRenewalPolicy?): Boolean {
        if (rotationPolicy == null) return false;
        val start = certificate.notBefore
        val end = certificate.notAfter
        val duration = end.time - start.time
        val now = System.currentTimeMillis()

        // Long-lived certificate: rotate within a fixed window before expiry
        if (duration > rotationPolicy.minCertValidityPeriodMillis) {
            // Example: a 365-day certificate with a 30-day minimum and a 14-day rotate-before
            // value becomes due after day 351.
            val rotateTime = end.time - rotationPolicy.rotateCertBeforeExpMillis

            return now > rotateTime
        }

        val durationConsumed = now - start.time

        // This is the integer form of consumed/duration > percentage/100. For example, with a
        // 10-day certificate and 80, it is due once more than 8 days have passed.
        return duration * rotationPolicy.rotatePercentage < durationConsumed * 100
    }

    private fun notifyRotationListener(context: SDKContext, host: String, state: Int, notAfterMillis: Long) {
        // If the application context does not implement the listener, the host is not recorded, so
        // later calls warn again.
        if (context.getContext() !is CertificateRotationListener) {
            AppLogger.warnWithTag(TAG, "Unable to notify the caller, as application class is not implementing CertificateRotationListener")
            return
        }
        if (!notifiedHosts.contains(host)) {
            val listener: CertificateRotationListener = context.getContext() as CertificateRotationListener
            listener.onRotationRequired(host, state, notAfterMillis)
            AppLogger.warnWithTag(TAG, "Notified caller about the cert expiry")
            notifiedHosts.add(host)
        }
    }

    companion object {
        private const val TAG: String = "ClientKeyManagerFactory"
        private var instance: ClientKeyManagerFactory? = null

        @JvmStatic
        @get:Synchronized
        val orCreate: ClientKeyManagerFactory
            get() {
                // The factory is created lazily on first access; the synchronized getter keeps
                // concurrent first calls from building two instances.
                if (instance == null) instance = ClientKeyManagerFactory()
                return instance!!
            }
    }
}
