/*
 * Keeps the SDK key store in step with the certificate bundles in the "CertificatesV2"
 * configuration and fetches each configured certificate. updateSdkKeyStore, which
 * downloadSdkCertificates queues as a named task, removes entries for issuers no longer configured
 * and then passes the bundles through fetchCertificatesForBundles and fetchCertificateSafely into
 * fetchCertificate. fetchCertificate tries a valid stored copy first, then a copy shared by other
 * SDK apps over P2P, then a download through the PIVD app or through SCEP and the console, and
 * saves what it downloads. Secure preferences hold the configured identifier set and the chosen IA
 * authentication alias. selectIaCertAuthAlias picks that alias once the needed certificates are
 * stored or SCEP-pending.
 */
package com.lanrilor.sdk.certificate

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.taskqueue.HttpRequestHelper
import app.taskqueue.TaskFuture
import com.lanrilor.login.tasks.LoginCertificateFetcher
import com.lanrilor.login.tasks.LoginCredentials
import com.lanrilor.sdk.LanriLorSDKException
import com.lanrilor.sdk.SDKStatusCode
import com.lanrilor.sdk.configuration.ConfigSource
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController
import com.lanrilor.sdk.p2p.CredentialChannel
import com.lanrilor.sdk.p2p.IaCertificateIdentifierChannel
import com.lanrilor.sdk.p2p.P2PUtils
import com.lanrilor.sdk.p2p.ServiceSecurity
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider
import com.lanrilor.storage.CertificateMigrator
import com.lanrilor.storage.DefaultSDKKeyStore
import com.lanrilor.storage.SDKKeyStore
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ArrayUtils
import com.lanrilor.util.SdkInitGuard
import org.koin.java.KoinJavaComponent
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Construction needs Koin to provide CertificateMigrator, DefaultSDKKeyStore and SDKDataModel. It
 * migrates legacy certificate data before the key store is resolved.
 */
open class CertificateManager(private val mSDKContext: SDKContext) : KoinComponent {
    private val preferences = mSDKContext.sdkSecurePreferences
    /**
     * Holds identifiers whose fetch threw SDK_ERROR_SCEP_PENDING. The set lives only in memory, so
     * a new instance starts empty. selectIaCertAuthAlias treats these identifiers as eligible for
     * the alias even when they have no key store entry.
     */
    private val scepPendingCertificates = HashSet<String>()
    private val keyStore: SDKKeyStore
    private val sdkDataModel: SDKDataModel

    init {
        // Runs first, so legacy certificate data is migrated before the key store is resolved and
        // used.
        migrateLegacyCertData()
        keyStore = get<DefaultSDKKeyStore>()
        // Any change to the key store retries the IA alias choice, so the alias can be set as soon
        // as a needed certificate is stored.
        keyStore.addListener(object : SDKKeyStore.Listener {
            override fun onKeyStoreChanged(alias: String) {
                selectIaCertAuthAlias()
            }
        })
        sdkDataModel = get()
        val certPackageInstalledReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Reacts only to a package-added broadcast whose package part equals the PIVD
                // package, then unregisters itself, so it acts at most once.
                if ("android.intent.action.PACKAGE_ADDED" == intent?.action && "com.bradaria.pivd" == intent.data?.encodedSchemeSpecificPart) {
                    mSDKContext.context.unregisterReceiver(this)
                }
            }
        }

    }


    /**
     * Synchronized, so two calls on the same instance cannot interleave the prune, save and fetch
     * steps.
     */
    @Synchronized
    open fun updateSdkKeyStore(downloadAllCerts: Boolean) {
        AppLogger.verbose(TAG, "updateSDKKeyStore")
        SdkInitGuard.ensureSdkInitialized()
        val certBundleList =
            mSDKContext.configSource.getBundles("CertificatesV2")


        // With no bundles configured, the alias is cleared and the entries of every stored
        // identifier are removed, because a null set keeps nothing.
        if (certBundleList.isEmpty()) {
            clearIaCertAuthAlias()
            removeStaleCertificates(null)
            return
        }
        val issuerIdentifiers = extractIssuerIdentifiers(certBundleList)

        // Set equality compares contents, so a null stored set on the first run always counts as
        // changed. Example: stored {A, B} and configured {B, C} clear the alias, remove A's
        // entries and save {B, C}, while B's entries stay.
        if (issuerIdentifiers != storedCertIdentifiers) {
            clearIaCertAuthAlias()
            removeStaleCertificates(issuerIdentifiers)
            saveCertIdentifiers(issuerIdentifiers)
        }
        if (certBundleList.isNotEmpty()) {
            val contextCopy = mSDKContext.context
            // Fetching runs even when the identifiers are unchanged, so missing or invalid
            // certificates are retried on every run.
            fetchCertificatesForBundles(
                contextCopy,
                certBundleList,
                downloadAllCerts
            )
        }
    }

    /**
     * For each bundle, builds the set of identifiers to fetch and fetches each one through the
     * non-throwing wrapper. Failures are only logged.
     */
    open fun fetchCertificatesForBundles(
        context: Context,
        certBundleList: List<Bundle>, downloadAllCerts: Boolean
    ) {
        SdkInitGuard.ensureSdkInitialized()
        for (certBundle in certBundleList) {
            // Prefers CertificateIssuer and falls back to ConfigurationGroupID, the same rule that
            // extractIssuerIdentifiers and selectIaCertAuthAlias use.
            var issuerIdentifier = certBundle.getString(CERTIFICATE_ISSUER)
            if (issuerIdentifier == null) {
                issuerIdentifier = certBundle.getString(CONFIGURATION_GROUPED_ID)
            }
            val issuerToken = certBundle.getString(ISSUER_TOKEN)
            val certificateSource: String? = certBundle.getString(CERTIFICATE_SOURCE)
            // Skips bundles without a usable identifier. This check also guarantees the !! below
            // cannot fail.
            if (TextUtils.isEmpty(issuerIdentifier)) continue
            val certificateFetchList: HashSet<String> = HashSet()
            // Without downloadAllCerts, only a certificate that is missing or invalid in the key
            // store is fetched. With it, the certificate is always fetched again.
            if (!downloadAllCerts) {
                issuerIdentifier?.let {
                    if (!isInSdkKeyStore(it))
                        certificateFetchList.add(it)
                }
            } else {
                certificateFetchList.add(issuerIdentifier!!)
            }
            // Before fetching, asks the other SDK apps over P2P for their IA certificate
            // identifiers. The result is only reported, and the loop below runs either way.
            if (isP2PIACertShareEnabled() && !certificateFetchList.isEmpty()) {
                val sdkContextController = get<SdkContextController>()
                val authority = IaCertificateIdentifierChannel.channelIdFor(context)
                val providerChannels = P2PUtils.getProviderPackages(context)
                // The third argument is the number of provider packages, and no identifiers are
                // passed.
                val fetchSuccess = sdkContextController.fetchP2PDetailsSynchronous(
                    context, authority, providerChannels.size, null
                )
                reportIssuerFetchResult(fetchSuccess)
            }
            for (certIdentifier in certificateFetchList) {
                // The identifier is also passed as the certificate issuer, so
                // fetchCertificateFromScepOrConsole sees a non-empty issuer.
                val certificateFetchDetails = CertificateFetchDetails(
                    certIdentifier,
                    certificateSource,
                    certIdentifier, issuerToken
                )
                // downloadAllCerts becomes forceFetch, so a full download skips the stored and P2P
                // copies. A null result means fetchCertificate threw.
                val certificateFetchResult = fetchCertificateSafely(
                    context,
                    certificateFetchDetails,
                    downloadAllCerts
                )
                if (certificateFetchResult == null || certificateFetchResult.status != CertificateFetchResult.Status.SUCCESS) AppLogger.warning(
                    TAG,
                    "Cert fetch not success for $certIdentifier"
                )
            }
        }

    }

    open fun reportIssuerFetchResult(fetchSuccess: Boolean) {
        AppLogger.notice(
            TAG,
            if (fetchSuccess) "Successfully fetched IA Certificates issuers from SDK apps" else "Failed to fetch IA Certificates issuers from SDK apps"
        )
    }

    /**
     * Removes the key store entries of every stored identifier that is not in issuerIdentifiers. A
     * null argument removes them all. If no identifier set was ever saved, nothing happens.
     */
    open fun removeStaleCertificates(issuerIdentifiers: Set<String>?) {
        val oldCertIdentifiers = storedCertIdentifiers ?: return
        for (oldCertIdentifier in oldCertIdentifiers) {
            if (issuerIdentifiers != null && issuerIdentifiers.contains(oldCertIdentifier)) continue
            keyStore.removeEntries(oldCertIdentifier)
        }
    }

    /**
     * Tries sources in order: a valid key store copy, then a P2P copy, then a download. forceFetch
     * skips the first two. Throws when the SDK context is idle or the identifier is empty.
     */
    open fun fetchCertificate(
        context: Context,
        certificateFetchDetails: CertificateFetchDetails,
        forceFetch: Boolean = false,
        allowScep: Boolean = true
    ): CertificateFetchResult {
        if (mSDKContext.state == SDKContext.State.IDLE) {
            throw LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_MUST_INIT_FIRST)
        }
        if (TextUtils.isEmpty(certificateFetchDetails.identifier)) {
            throw LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT)
        }

        if (!forceFetch) {
            // If the key store holds a valid entry that cannot be loaded, P2P is not tried and the
            // code falls through to a download.
            if (isInSdkKeyStore(certificateFetchDetails.identifier)) {
                val storedCertificate =
                    loadStoredCertificate(certificateFetchDetails.identifier)
                if (storedCertificate != null) {
                    AppLogger.notice(TAG, "Successfully fetched Certificate from SDK KeyStore")
                    return CertificateFetchResult(
                        CertificateFetchResult.Status.SUCCESS,
                        null,
                        0,
                        null,
                        storedCertificate
                    )
                }
            } else if (isP2PIACertShareEnabled()) {
                val p2pCertificateResponse =
                    fetchCertificateFromP2P(context, certificateFetchDetails.identifier)
                if (p2pCertificateResponse != null) {
                    return CertificateFetchResult(
                        CertificateFetchResult.Status.SUCCESS,
                        null,
                        0,
                        null,
                        p2pCertificateResponse
                    )
                }
            }
        }

        // The "DerivedCredentials" source goes through the PIVD app. Any other value, including
        // null, goes through SCEP or the console.
        val result = if ("DerivedCredentials" == certificateFetchDetails.certificateSource) {
            fetchDerivedCredentialCertificate(context, certificateFetchDetails.identifier)
        } else {
            fetchCertificateFromScepOrConsole(
                context,
                certificateFetchDetails,
                forceFetch,
                allowScep
            )
        }
        // Only downloaded results reach this line, so cached copies are never saved again.
        // allowScep false also skips saving.
        if (allowScep) saveFetchedCertificate(result)
        return result
    }

    /**
     * Returns only SUCCESS results. PENDING and every other status become exceptions, unlike the
     * derived credential path, which returns its failures as results.
     */
    open fun fetchCertificateFromScepOrConsole(
        context: Context,
        certificateFetchDetails: CertificateFetchDetails,
        forceFetch: Boolean,
        allowScep: Boolean
    ): CertificateFetchResult {
        // Both the issuer and its token must be non-empty for a console request.
        if (TextUtils.isEmpty(certificateFetchDetails.certificateIssuer) || TextUtils.isEmpty(
                certificateFetchDetails.issuerToken
            )
        ) {
            throw LanriLorSDKException(SDKStatusCode.SDK_RES_INVALID_ARGUMENT)
        }

        if (TextUtils.isEmpty(sdkDataModel.serviceHost)) {
            throw LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_MANAGER_SERVER_URL_MUST_VALIDATE)
        }

        val certificateProvider = CertificateManager2.getInstance().certificateProvider

        // A certificate the provider already has is treated as a pending SCEP request and fetched
        // from the provider. Otherwise Koin builds a LoginCertificateFetcher from the details and
        // allowScep, and that fetcher asks the console.
        val certificateFetchResult =
            if (certificateProvider.hasCertificate(certificateFetchDetails.identifier)) {
                AppLogger.notice(
                    TAG,
                    "SCEP pending for cert ${certificateFetchDetails.identifier}, fetching from SCEP"
                )
                certificateProvider.fetchCertificate(certificateFetchDetails.identifier)
            } else {
                AppLogger.notice(
                    TAG,
                    "Fetching cert ${certificateFetchDetails.identifier} from console"
                )
                get<LoginCertificateFetcher> {
                    parametersOf(
                        certificateFetchDetails,
                        allowScep
                    )
                }
                    .call()
            }
        when (certificateFetchResult.status) {
            CertificateFetchResult.Status.SUCCESS -> {
                // A SUCCESS without a certificate is still returned, only without this log line,
                // and saveFetchedCertificate then saves nothing.
                if (certificateFetchResult.certificate != null) {
                    AppLogger.notice(
                        TAG,
                        "Cert fetch for " + certificateFetchDetails.identifier + " success"
                    )
                }
                return certificateFetchResult
            }
            CertificateFetchResult.Status.PENDING -> {
                AppLogger.notice(
                    TAG,
                    "Cert fetch for " + certificateFetchDetails.identifier + " is scep pending"
                )
                // fetchCertificateSafely catches this status code and records the identifier as
                // SCEP-pending.
                throw LanriLorSDKException(SDKStatusCode.SDK_ERROR_SCEP_PENDING)
            }
            else -> {
                AppLogger.warning(
                    TAG, "Cert fetch for " + certificateFetchDetails.identifier + " failed " +
                            certificateFetchResult.attempts
                )
                // An attempts value of -1 is reported as no network. Any other value is reported
                // as a generic fetch failure.
                if (certificateFetchResult.attempts == -1) {
                    throw LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NO_NETWORK)
                }
                throw LanriLorSDKException(SDKStatusCode.SDK_CERT_FETCH_FAILED)
            }
        }
    }

    /**
     * When the PIVD package is missing, returns FAILURE with attempts -14, which
     * fetchCertificateSafely logs as the manager not being installed. Otherwise LoginCredentials
     * performs the fetch.
     */
    open fun fetchDerivedCredentialCertificate(
        context: Context, identifier: String
    ): CertificateFetchResult {
        return if (!ServiceSecurity.isPackageInstalled(
                (context), "com.bradaria.pivd"
            )
        ) {
            AppLogger.warning(
                TAG,
                "PIVD app not present to download cert with certKey: $identifier"
            )

            return CertificateFetchResult(
                CertificateFetchResult.Status.FAILURE,
                attempts = -14
            )
        } else {
            AppLogger.notice(
                TAG,
                "Using PIVD app to download cert with identifier: $identifier"
            )

            get<LoginCredentials> { parametersOf(mSDKContext, identifier) }.fetchCertificate()
        }
    }

    /**
     * Returns null unless the identifier is listed in the IA_P2P_PREFS_KEY set and the synchronous
     * P2P request succeeds. The certificate is then read back through loadStoredCertificate, so
     * the result can still be null.
     */
    open fun fetchCertificateFromP2P(
        context: Context,
        identifier: String
    ): CertificateSource? {
        val majorVersionUrls = preferences.getStringSet(IA_P2P_PREFS_KEY, null)
        if (majorVersionUrls == null) {
            AppLogger.verbose(TAG, "Certificates not available in P2P")
            return null
        }

        if (!majorVersionUrls.contains(identifier)) {
            AppLogger.notice(
                TAG,
                "Certificate $identifier is not available in P2P"
            )
            return null
        }


        val sdkContextController = get<SdkContextController>()
        val authority = CredentialChannel.channelIdFor(context)
        // The retry count from this channel's timeout policy is passed as the third argument, and
        // only this identifier is requested.
        val timeoutSeconds = TimeoutPolicyProvider.getPolicy(context).getRetryCount(authority)
        val fetchSuccess = sdkContextController.fetchP2PDetailsSynchronous(
            context, authority, timeoutSeconds, arrayOf(identifier)
        )
        if (!fetchSuccess) {
            AppLogger.notice(
                TAG,
                "Failed to fetch Certificate $identifier from P2P"
            )
            return null
        }

        AppLogger.notice(
            TAG,
            "Successfully fetched Certificate $identifier from P2P"
        )
        return loadStoredCertificate(identifier)
    }

    open fun loadStoredCertificate(identifier: String): CertificateSource? {
        // An identifier with more than one key store entry is rebuilt as a PKCS12 key store. One
        // with a single entry is looked up in the migrator's identifier-to-certificate map. Both
        // paths return null when nothing is found.
        return if (keyStore.hasMultipleEntries(identifier)) {
            val certificateMigrator: CertificateMigrator = get()
            certificateMigrator.createPkcs12KeyStore(identifier)?.let {
                CertificateSource.KeyStoreSource(
                    identifier,
                    it
                )
            }
        } else {
            val identifierToEntries: Map<String, X509Certificate>? =
                get<CertificateMigrator>().getCertificates(identifier)
            identifierToEntries?.get(identifier)?.let {
                CertificateSource.X509CertificateSource(
                    identifier,
                    it
                )
            }
        }
    }

    /**
     * Returns null and queues nothing when no application HMAC token is stored. Otherwise runs
     * updateSdkKeyStore as a named task and returns that task's future.
     */
    open fun downloadSdkCertificates(
        downloadAllCerts: Boolean = false
    ): TaskFuture<Boolean>? {
        SdkInitGuard.ensureSdkInitialized()
        val sdkDataModelImpl = SDKDataModelImpl(mSDKContext.context)
        if (ArrayUtils.isEmpty(sdkDataModelImpl.applicationHmacToken)) {
            AppLogger.notice(TAG, "HMAC is not available skip downloading certificates")

            return null
        }
        return HttpRequestHelper.getInstance().execute(
            UPDATE_SDK_KEY_STORE_TASK_NAME
        ) {
            updateSdkKeyStore(
                downloadAllCerts
            )
        }
    }

    /**
     * Calls fetchCertificate with allowScep left true and never throws: any exception is logged
     * and yields null. A non-SUCCESS result is returned unchanged, with extra logs for known
     * attempt codes.
     */
    open fun fetchCertificateSafely(
        context: Context,
        certificateFetchDetails: CertificateFetchDetails,
        forceFetch: Boolean
    ): CertificateFetchResult? {
        AppLogger.notice(
            TAG, "fetching cert "
                    + certificateFetchDetails.identifier
        )
        var certificateFetchResult: CertificateFetchResult? = null
        try {
            certificateFetchResult = fetchCertificate(
                context,
                certificateFetchDetails,
                forceFetch
            )
            if (certificateFetchResult.status != CertificateFetchResult.Status.SUCCESS) {
                AppLogger.warning(
                    TAG, "Cert fetch for " +
                            certificateFetchDetails.identifier + " not success " + certificateFetchResult.status
                )
                // -14 comes from fetchDerivedCredentialCertificate when the PIVD package is
                // missing.
                when (certificateFetchResult.attempts) {
                    -14 -> AppLogger.warning(
                        TAG,
                        "PIV-D Manager not installed"
                    )
                    -12 -> AppLogger.warning(
                        TAG,
                        "Derived Credentials Activation Failure"
                    )
                }
            }
        } catch (ex: Exception) {
            AppLogger.infoWithTagAndThrowable(TAG, "Exception while fetching certificate", ex)
            val isSCEPException = ex is LanriLorSDKException

            // Only a SCEP-pending error marks the identifier as pending and retries the IA alias
            // choice, which can now select that identifier.
            if (isSCEPException && (ex as LanriLorSDKException).statusCode == SDKStatusCode.SDK_ERROR_SCEP_PENDING) {
                scepPendingCertificates.add(certificateFetchDetails.identifier)
                selectIaCertAuthAlias()
            }
        }
        return certificateFetchResult
    }


    open fun isInSdkKeyStore(identifier: String): Boolean {
        // An entry counts only if it exists and the key store reports it as valid. Otherwise
        // fetchCertificatesForBundles treats it as needing a fetch.
        return keyStore.containsEntries(identifier) && keyStore.isValid(
            identifier
        )
    }

    /**
     * Defaults to enabled: a missing flags map, a missing key or a non-Boolean value all return
     * true. The Koin Application must implement ConfigSource, or the cast throws.
     */
    open fun isP2PIACertShareEnabled(): Boolean {
        val flags =
            (get<Application>() as ConfigSource).flags
        val isEnabled = flags?.get("enableP2PIACertShare")
        return isEnabled as? Boolean ?: true
    }

    /**
     * A bundle with a null identifier is skipped, but an empty identifier is still added to the
     * set.
     */
    open fun extractIssuerIdentifiers(certBundleList: List<Bundle>): HashSet<String> {
        val issuerIdentifiers = HashSet<String>()
        for (certBundle in certBundleList) {
            var certIssuerIdentifier = certBundle.getString(CERTIFICATE_ISSUER)
            if (certIssuerIdentifier == null) {
                certIssuerIdentifier = certBundle.getString(CONFIGURATION_GROUPED_ID)
            }
            if (certIssuerIdentifier != null) {
                issuerIdentifiers.add(certIssuerIdentifier)
            }
        }
        return issuerIdentifiers
    }

    /**
     * Migrates only when legacy data exists and the completion flag is unset. Legacy data means
     * the old migration key or any entry in the credential shared preferences. On success the old
     * key is removed and the flag is set, so later constructions skip the migration. On failure
     * neither changes, and migration is tried again on the next construction.
     */
    private fun migrateLegacyCertData() {
        val hasLegacySdkCertReadData =
            preferences.contains(SDK_CERT_LEGACY_MIGRATION_KEY)
        val hasLegacyCertDeleteData = preferences.contains(CREDENTIAL_LEGACY_DATA_MIGRATION_KEY)
        val sharedPref = mSDKContext.sdkCredentialSharedPreference

        if (hasLegacySdkCertReadData || sharedPref.all.isNotEmpty()) {
            if (!hasLegacyCertDeleteData) {
                val sdkCertificateMigrator = KoinJavaComponent.get(CertificateMigrator::class.java)
                val success = sdkCertificateMigrator.migrateAllCertificates()
                if (success) {
                    // Remove migration key before setting the delete migration one
                    preferences
                        .edit()
                        .remove(SDK_CERT_LEGACY_MIGRATION_KEY)
                        .apply()
                    preferences
                        .edit()
                        .putBoolean(CREDENTIAL_LEGACY_DATA_MIGRATION_KEY, true)
                        .apply()
                }
            }
        }
    }

    /**
     * Holds the identifier set saved by the last change in updateSdkKeyStore, or null if no set
     * has been saved.
     */
    open val storedCertIdentifiers: Set<String>?
        get() {
            return preferences.getStringSet(SDK_CERT_IDENTIFIERS_KEY, null)
        }


    open val trustedRootCertificates: List<X509Certificate>
        get() {
            var userTrustedCAs: ArrayList<X509Certificate> = ArrayList()
            try {
                // Initialising with a null KeyStore makes the factory use the platform's default
                // trust store. The accepted issuers of the first X509TrustManager are returned.
                // Any lookup failure is logged and yields an empty list.
                val tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(null as KeyStore?)
                for (tm in tmf.trustManagers) {
                    if (tm is X509TrustManager) {
                        val x509TrustManager = tm
                        userTrustedCAs =
                            ArrayList(listOf(*x509TrustManager.acceptedIssuers))
                        break
                    }
                }
            } catch (e: NoSuchAlgorithmException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Failed to get trusted certs", e)
            } catch (e: KeyStoreException) {
                AppLogger.errorWithTagAndThrowable(TAG, "Failed to get trusted certs", e)
            }
            return userTrustedCAs
        }


    /**
     * CERT_ALL returns the SDK key store's CA certificates followed by the platform roots.
     * CERT_USER_TRUST_ONLY returns only the SDK CA certificates. Any other value returns an empty
     * list.
     */
    open fun getSdkCertificates(certType: Int): List<X509Certificate> {
        SdkInitGuard.ensureSdkInitialized()
        val certificates = ArrayList<X509Certificate>()
        val sdkKeyStoreCAs = keyStore.getCaCertificates()
        when (certType) {
            CERT_ALL -> {
                if (sdkKeyStoreCAs != null && !sdkKeyStoreCAs.isEmpty()) certificates.addAll(
                    sdkKeyStoreCAs
                )
                certificates.addAll(trustedRootCertificates)
            }
            CERT_USER_TRUST_ONLY -> if (sdkKeyStoreCAs != null && !sdkKeyStoreCAs.isEmpty()) {
                certificates.addAll(sdkKeyStoreCAs)
            }
        }
        return certificates
    }

    /**
     * Clearing the alias lets selectIaCertAuthAlias choose again, because it keeps any alias that
     * is already stored.
     */
    open fun clearIaCertAuthAlias() {
        preferences.edit().remove(IA_CERT_AUTH_ALIAS).apply()
    }

    open fun saveCertIdentifiers(newCertList: Set<String>) {
        preferences.edit().putStringSet(SDK_CERT_IDENTIFIERS_KEY, newCertList).apply()
    }

    /**
     * Does nothing if an alias is already stored. Otherwise walks the configured bundles in order.
     * A bundle whose certificate is neither in the key store nor SCEP-pending stops the search
     * with no alias set. The first bundle that is SCEP-pending or has multiple key store entries
     * becomes the alias. Example: A with a single entry followed by a SCEP-pending B sets B, while
     * an absent A followed by B sets nothing.
     */
    open fun selectIaCertAuthAlias() {
        val certBundleList =
            mSDKContext.configSource.getBundles("CertificatesV2")

        val storeAlias = preferences.getString(IA_CERT_AUTH_ALIAS, "")
        if (TextUtils.isEmpty(storeAlias)) {
            for (certBundle in certBundleList) {
                var certIssuerIdentifier = certBundle.getString(CERTIFICATE_ISSUER)
                if (certIssuerIdentifier == null) {
                    certIssuerIdentifier = certBundle.getString(CONFIGURATION_GROUPED_ID)
                }
                if (!TextUtils.isEmpty(certIssuerIdentifier)) {
                    if (!keyStore.containsEntries(certIssuerIdentifier!!) &&
                        !scepPendingCertificates.contains(certIssuerIdentifier)
                    ) {
                        AppLogger.notice(
                            TAG, "unable to set IA as $certIssuerIdentifier is not yet downloaded"
                        )
                        return
                    }
                }
                if (TextUtils.isEmpty(certIssuerIdentifier)) continue
                // A certificate with a single entry passes the check above but cannot become the
                // alias, so the search moves on to the next bundle.
                if (scepPendingCertificates.contains(certIssuerIdentifier) || keyStore.hasMultipleEntries(
                        certIssuerIdentifier!!
                    )
                ) {
                    preferences.edit().putString(IA_CERT_AUTH_ALIAS, certIssuerIdentifier).apply()
                    AppLogger.notice(TAG, "successfully set $certIssuerIdentifier as IA")
                    return
                }
            }
        } else
            AppLogger.notice(TAG, "IA already set, so skip setting")
    }

    open fun saveFetchedCertificate(certificateFetchResult: CertificateFetchResult) {
        // Saves only a SUCCESS result that carries a certificate. Every other result is ignored.
        if (certificateFetchResult.status == CertificateFetchResult.Status.SUCCESS) {
            val certificateMigrator: CertificateMigrator = get()
            val csrRequestCertificateResponse = certificateFetchResult.certificate
            if (csrRequestCertificateResponse != null) {
                certificateMigrator.saveFetchResponse(csrRequestCertificateResponse)
                AppLogger.notice(
                    TAG,
                    "Cert " + csrRequestCertificateResponse.identifier + " saved successfully"
                )
            }
        }
    }

    companion object {
        private const val IA_CERT_AUTH_ALIAS = "awIACertAuthAlias"
        private const val SDK_CERT_IDENTIFIERS_KEY = "sdkCertIdentifiers"
        private const val TAG = "CertificateManager"
        private const val UPDATE_SDK_KEY_STORE_TASK_NAME = "updateSDKKeyStore"
        /**
         * Preference key for the set of identifiers that fetchCertificateFromP2P may request from
         * other SDK apps.
         */
        private const val IA_P2P_PREFS_KEY = "ia_p2p_prefs_key"
        private const val CERTIFICATE_ISSUER = "CertificateIssuer"
        private const val CONFIGURATION_GROUPED_ID = "ConfigurationGroupID"
        private const val ISSUER_TOKEN = "IssuerToken"
        private const val CERTIFICATE_SOURCE = "CertificateSource"
        /**
         * Presence of this key marks legacy certificate data that migrateLegacyCertData should
         * migrate. The key is removed after a successful migration.
         */
        const val SDK_CERT_LEGACY_MIGRATION_KEY = "migrateSDKCertData"
        /**
         * Set to true after a successful migration, which makes migrateLegacyCertData skip the
         * migration afterwards.
         */
        const val CREDENTIAL_LEGACY_DATA_MIGRATION_KEY = "migrateCredentialSecureData"
        /**
         * Accepted certType values for getSdkCertificates.
         */
        const val CERT_ALL = 0
        const val CERT_USER_TRUST_ONLY = 1

    }
}
