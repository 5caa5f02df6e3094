package com.lanrilor.revocationcheck

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.core.content.edit
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.sdk.certificate.CertificateManager
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SDKContextException
import com.lanrilor.util.CertificateUtils
import com.lanrilor.util.AppLogger
import com.lanrilor.util.SdkInitGuard
import java.security.cert.X509Certificate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.Dispatchers

/**
 * Manages certificate revocation checks and their related configuration within the SDK.
 *
 * This class acts as the central entry point for all revocation-related operations, including:
 * - Loading and migrating [RevocationCheckConfig]s for different roles (e.g., TLS, S/MIME).
 * - Caching revocation check responses in a [RevocationStatusStore].
 * - Performing revocation checks via a [RevocationChecker].
 * - Notifying listeners of revocation status results.
 *
 * @param context  The application context used to initialize internal components.
 * @property sdkContext Provides the SDK shared preferences.
 * @property certificateUtils Utility class for certificate parsing and chain-building logic.
 * @property certificateManager Responsible for managing trusted certificates.
 */
open class RevocationCheckManager(
    context: Context,
    private val sdkContext: SDKContext,
    private val certificateUtils: CertificateUtils,
    private val certificateManager: CertificateManager,
    private val openSSLCryptUtil: OpenSSLCryptUtil,
) {
    private val responseStore: RevocationStatusStore = RevocationStatusStore(context)
    private val listeners: MutableList<RevocationCheckListener> = mutableListOf()
    private val checkers: SparseArray<RevocationChecker> = SparseArray()
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * The migration is launched in the constructor; readers wait for it through
     * syncWithMigration().
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val migrationJob: Job

    init {
        SdkInitGuard.ensureSdkInitialized()
        migrationJob = scope.launch {
            migrateConfig()
        }
    }

    private fun roleKey(role: Int) = "RevocationConfig:Role$role"

    /** A listener hears, on the main thread, each result that blocks a certificate's use. */
    open fun registerListener(listener: RevocationCheckListener) = synchronized(listeners) { listeners.add(listener) }

    open fun unregisterListener(listener: RevocationCheckListener) = synchronized(listeners) { listeners.remove(listener) }

    /**
     * Notifies the registered [listeners] about the status of a revocation check on the main thread.
     * @param revocationType The certificate use type the check was performed for.
     * @param response The [RevocationCheckResponse] containing the status and result data.
     */
    private fun notifyListeners(revocationType: Int, response: RevocationCheckResponse) {
        // The lock is held only while posting, so the list is iterated later on the main thread
        // without it.
        synchronized(listeners) {
            handler.post {
                for (listener in listeners) {
                    listener.onRevocationResult(revocationType, response)
                }
            }
        }
    }

    /**
     * Migrates the configuration asynchronously.
     */
    private fun migrateConfig() {
        SdkInitGuard.ensureSdkInitialized()
        val sharedPrefs = sdkContext.getSharedPreferences()
        // The done flag is written last, so a run interrupted before it repeats the whole
        // migration.
        if (sharedPrefs.getBoolean("IsRevocationConfigMigrationDone", false)) return

        // TLS
        val tlsEnabled = sharedPrefs.getInt("tls_ocsp_enabled", 0)
        val tlsNonceEnforced = sharedPrefs.getInt("tls_revocation_check_enforce_nonce", 0)
        // A default is passed, so the !! on the URL does not fail for a missing key.
        val tlsUrl = sharedPrefs.getString("tls_revocation_check_url", "")
        val tlsUseAia = sharedPrefs.getInt("tls_revocation_check_use_aia", 1)
        val tlsType = sharedPrefs.getInt("tls_revocation_check_type", 0)
        val tlsTtl = sharedPrefs.getInt("tls_revocation_status_ttl", 7)
        val tlsTrustStore = sharedPrefs.getInt("tls_revocation_check_preferred_trust_store", 0)
        val tlsStrictness = sharedPrefs.getInt("tls_revocation_check_strictness_setting", 0)
        val tlsConfig = RevocationCheckConfig.Builder().apply {
            setRevocationCheckUsingOCSPEnabled(tlsEnabled)
            setRevocationCheckNonceEnforced(tlsNonceEnforced)
            setRevocationCheckUrl(tlsUrl!!)
            setRevocationCheckUseAia(tlsUseAia)
            setRevocationCheckType(tlsType)
            setRevocationStatusTtl(tlsTtl)
            setTrustStorePreference(tlsTrustStore)
            setRevocationStrictness(tlsStrictness)
        }.build()
        sdkContext.getSharedPreferences().edit {
            // TLS settings are stored under role 1 and S/MIME settings under role 3; getConfig
            // reads them with the same roleKey.
            putString(roleKey(1), tlsConfig.toJSON())
        }

        // SMIME
        val smimeEnabled = sharedPrefs.getInt("smime_ocsp_enabled", 0)
        val smimeNonceEnforced = sharedPrefs.getInt("smime_revocation_check_enforce_nonce", 0)
        val smimeUrl = sharedPrefs.getString("smime_revocation_check_url", "")
        val smimeUseAia = sharedPrefs.getInt("smime_revocation_check_use_aia", 1)
        val smimeType = sharedPrefs.getInt("smime_revocation_check_type", 0)
        val smimeTtl = sharedPrefs.getInt("smime_revocation_status_ttl", 7)
        val smimeTrustStore = sharedPrefs.getInt("smime_revocation_check_preferred_trust_store", 0)
        val smimeStrictness = sharedPrefs.getInt("smime_revocation_check_strictness_setting", 0)
        val smimeConfig = RevocationCheckConfig.Builder().apply {
            setRevocationCheckUsingOCSPEnabled(smimeEnabled)
            setRevocationCheckNonceEnforced(smimeNonceEnforced)
            setRevocationCheckUrl(smimeUrl!!)
            setRevocationCheckUseAia(smimeUseAia)
            setRevocationCheckType(smimeType)
            setRevocationStatusTtl(smimeTtl)
            setTrustStorePreference(smimeTrustStore)
            setRevocationStrictness(smimeStrictness)
        }.build()
        sdkContext.getSharedPreferences().edit {
            putString(roleKey(3), smimeConfig.toJSON())
        }

        // Cleanup
        sharedPrefs.edit {
            remove("tls_ocsp_enabled")
                .remove("tls_revocation_check_enforce_nonce")
                .remove("tls_revocation_check_url")
                .remove("tls_revocation_check_use_aia")
                .remove("tls_revocation_check_type")
                .remove("tls_revocation_status_ttl")
                .remove("tls_revocation_check_preferred_trust_store")
                .remove("tls_revocation_check_strictness_setting")
                .remove("smime_ocsp_enabled")
                .remove("smime_revocation_check_enforce_nonce")
                .remove("smime_revocation_check_url")
                .remove("smime_revocation_check_use_aia")
                .remove("smime_revocation_check_type")
                .remove("smime_revocation_status_ttl")
                .remove("smime_revocation_check_preferred_trust_store")
                .remove("smime_revocation_check_strictness_setting")
        }
        sharedPrefs.edit { putBoolean("IsRevocationConfigMigrationDone", true) }

        AppLogger.debug("RevocationCheckManager", "Config Migrated")
    }

    /**
     * Synchronizes with the asynchronous configuration migration task.
     */
    private fun syncWithMigration() {
        runBlocking {
            // Blocks the calling thread until the migration finishes; if the job is already done,
            // join() is skipped.
            if (!migrationJob.isCompleted) {
                migrationJob.join()
            }
        }
    }

    /**
     * Retrieves an existing or creates a new [RevocationChecker] instance for the given role.
     * @param certUseType The certificate use type (e.g. TLS).
     * @return A [RevocationChecker] instance initialized with the appropriate config.
     */
    private fun getChecker(certUseType: Int): RevocationChecker {
        // Checkers are cached per use type, but each call re-initializes them with the current
        // config, so config changes take effect.
        val checker = checkers[certUseType]?: OcspChecker(
            trustedCerts = { config ->
                certificateManager.getSdkCertificates(config.trustStorePreference)
            },
            openSSLUtil = openSSLCryptUtil,
            certUtils = certificateUtils,
        ).also { newChecker ->
            checkers.put(certUseType, newChecker)
        }
        checker.initialize(getConfig(certUseType))
        return checker
    }

    /**
     * Performs a revocation check for the given certificate chain and role.
     * @param certUseType The certificate use type (e.g. TLS or S/MIME).
     * @param chain The certificate chain to validate.
     * @return A [RevocationCheckResponse] if the check is performed, or `null` if OCSP is disabled.
     */
    @Throws(SDKContextException::class)
    open fun checkRevocation(certUseType: Int, chain: Array<X509Certificate>): RevocationCheckResponse? {
        SdkInitGuard.ensureSdkInitialized()

        // This reads the config a second time; getChecker reads it again below.
        if (!isOcspEnabled(certUseType)) return null

        // The SHA-256 alias of the leaf keys the cache, so the same leaf in a different chain
        // reuses the entry.
        val leafCertHash = certificateUtils.getSha256Fingerprint(chain[0])
        val cachedResponse = responseStore.getResponse(certUseType, leafCertHash)
        val response = synchronized(checkers) { getChecker(certUseType).check(chain, cachedResponse) }

        AppLogger.debug("RevocationCheckManager", "Revocation Status: ${response.status}")
        AppLogger.debug("RevocationCheckManager", "Certificate Usage Policy: ${response.usagePolicy}")

        // Responses with status 2 are not cached.
        if (response.status != 2) {
            responseStore.saveResponse(
                role = certUseType,
                alias = certificateUtils.getSha256Fingerprint(chain[0]),
                revocationCheckResponse = response
            )
        }
        if (!response.usagePolicy.allowUsage) {
            notifyListeners(certUseType, response)
        }
        return response
    }

    /**
     * Retrieves the [RevocationCheckConfig] for the specified certificate use type.
     * This method first ensures that any necessary config migration is complete
     * and returns the relevant configuration from shared preferences.
     * @param certUseType The type of certificate (TLS or S/MIME)
     * for which to retrieve the config.
     * @return The [RevocationCheckConfig] for the given role.
     */
    open fun getConfig(certUseType: Int): RevocationCheckConfig {
        syncWithMigration()

        val sharePref = sdkContext.getSharedPreferences()
        val configJson = sharePref.getString(roleKey(certUseType), null)
        return if (configJson.isNullOrBlank()) {
            RevocationCheckConfig.defaultConfig()
        } else {
            // A non-blank stored value that fromJSON cannot parse throws NullPointerException
            // instead of falling back to defaults.
            RevocationCheckConfig.fromJson(configJson)!!
        }
    }

    /**
     * Returns `true` if OCSP is enabled for the specified certificate use type.
     *
     * @param certUseType Certificate use type.
     */
    open fun isOcspEnabled(certUseType: Int): Boolean {
        return getConfig(certUseType).revocationCheckUsingOCSPEnabled == 1
    }
}
