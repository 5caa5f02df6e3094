/*
 * Moves stored certificate data out of the credential and plain preference stores into the SDK key
 * store, and reads certificates back from that store. Each stored value is a JSON object with
 * "Pkcs12" and "Password" fields. createFetchResponse turns such an object into a
 * CertificateSource: a password-protected PKCS12 key store, or a single X.509 certificate when the
 * password is blank. saveFetchResponse replaces all entries under one identifier with that source.
 * migrateAllCertificates runs the migration steps in a fixed order. getCertificates,
 * createPkcs12KeyStore and createPrefixedKeyStore rebuild views of the entries stored under an
 * identifier.
 */
package com.lanrilor.storage

import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.gateway.ConsoleVersion
import com.lanrilor.sdk.certificate.CertificateSource
import com.lanrilor.sdk.context.SdkContextHolder
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ReportAdapterUtils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles fetching certificate data from SharedPreferences and transferring it to the SDK KeyStore.
 */
open class CertificateMigrator() {

    /**
     * Fetched once, when the object is constructed, so the SDK context must already be set up by
     * then; every store and read in this class goes through this instance.
     */
    private val keyStore = SdkContextHolder.getSdkContext().getKeyStore()
    private val tag = CertificateMigrator::class.java.simpleName

    /**
     * Adds the certificate under the identifier without clearing earlier entries for it; a
     * CertificateException is logged and rethrown to the caller.
     */
    @Throws(KeyStoreException::class, CertificateParsingException::class)
    open fun storeX509Certificate(identifier: String, certificate: X509Certificate) {
        try {
            keyStore.storeEntry(
                identifier,
                SDKKeyStore.Entry.CertificateEntry(
                    certificate = certificate,
                )
            )
        } catch (e: CertificateException) {
            AppLogger.errorWithTag(tag, "Certificate exception while generating certificateString with $identifier")
            throw e
        }
    }

    /**
     * Returns false if any step failed, but still runs every later step, so one bad entry does not
     * stop the others. The IA certificate goes first, then each configured issuer, then every key
     * still left in the credential preferences. Successfully migrated keys are removed, and failed
     * ones stay stored.
     */
    open fun migrateAllCertificates(): Boolean {
        AppLogger.warnWithTag(
            tag,
            "Started Migrating certificate data from preferences to SDK KeyStore"
        )
        // Each step below is written as step() && migrateSuccess so the step is always called;
        // putting the flag first would skip the remaining steps after the first failure.
        var migrateSuccess = true
        val preferences = SdkContextHolder.getSdkContext().getCredentialPreferences()
        val configurations = SdkContextHolder.getSdkContext().getConfiguration().getBundleList("CertificatesV2")
        migrateSuccess = migrateIaCertificate() && migrateSuccess
        // Issuers are collected from the configuration before migration, so the saved set does not
        // depend on which certificates actually moved.
        val sdkCertIdentifiers = configurations.collectIssuers()
        configurations.forEach { config ->
            val certificateIssuer: String = config.getString("CertificateIssuer")
                ?: return@forEach
            migrateSuccess = migrateCertificate(certificateIssuer) && migrateSuccess
        }
        // The tunnel alias is deleted rather than migrated, so the catch-all loop below never
        // tries to parse it.
        removeTunnelClientCertAlias()
        val editor = preferences.edit()
        // Sweeps every key left in the credential preferences, whatever its prefix;
        // "certificate:abc" is stored under identifier "abc". A non-string or non-JSON value
        // throws, is logged, and its key is kept.
        preferences.all.forEach { (key, value) ->
            try {
                /**
                 * Save the certificate data to the SDK KeyStore
                 */
                saveCertificate(
                    identifier = key.removePrefix("certificate:"),
                    certificateResponse = JSONObject(preferences.getString(key, null))
                )
                /**
                 * Delete the certificate data from preferences
                 */
                editor.remove(key)
            } catch (e: Exception) {
                AppLogger.errorWithTagAndThrowable(
                    tag,
                    "Exception while migrating cert with issuer $key",
                    e
                )
                migrateSuccess = false
            }
        }
        // The removals are queued on one editor and applied together after the loop, so only keys
        // whose save returned normally are deleted.
        editor.apply()
        saveSdkCertIdentifiers(sdkCertIdentifiers)
        val message: String
        if (!migrateSuccess) {
            // A single report covers the whole run, whatever the number of failed entries.
            ReportAdapterUtils.reportPreferenceErrors(
                SdkContextHolder.getSdkContext().getContext().applicationContext,
                PreferenceErrorListener.PreferenceErrorCode.CERT_DATA_MIGRATE_FAILED,
                "Migrating data failed from secure preferences to keystore"
            )
            message = "Migrating data failed from preferences to keystore"
        } else {
            message = "Migrated certificate data from preferences to SDK KeyStore"
        }
        AppLogger.warnWithTag(
            tag,
            message
        )
        return migrateSuccess
    }

    /**
     * Removes the tunnel alias from only one store: the credential preferences if they hold the
     * key, otherwise the plain preferences; if neither holds it, nothing is written.
     */
    private fun removeTunnelClientCertAlias() {
        val preferences = SdkContextHolder.getSdkContext().getPreferences()
        val securePreferences = SdkContextHolder.getSdkContext().getCredentialPreferences()
        val sharedPreferenceEditor =
            securePreferences.takeIf { it.contains("certificate:tunnelsdkclientcertalias") }
                ?.edit() ?: preferences.takeIf { it.contains("certificate:tunnelsdkclientcertalias") }
                ?.edit() ?: return
        sharedPreferenceEditor
            .remove("certificate:tunnelsdkclientcertalias")
            .apply()
    }

    /**
     * Takes CertificateIssuer, falling back to ConfigurationGroupID, and drops bundles that have
     * neither. For example, bundles {Issuer A}, {Group G}, {Issuer A} give the set {A, G}.
     */
    private fun List<Bundle>.collectIssuers(): HashSet<String> {
        return mapNotNull { config ->
            config.getString("CertificateIssuer")
                ?: config.getString("ConfigurationGroupID")
        }.toHashSet()
    }

    /**
     * Overwrites any previously saved set under "sdkCertIdentifiers" rather than merging with it.
     */
    private fun saveSdkCertIdentifiers(sdkCertIdentifiers: HashSet<String>) {
        SdkContextHolder.getSdkContext().getPreferences()
            .edit()
            .putStringSet("sdkCertIdentifiers", sdkCertIdentifiers)
            .apply()
    }

    /**
     * Looks in the credential preferences first and checks the plain preferences only when that
     * value is empty or missing. The key is removed only after saveCertificate returns. Finding
     * nothing still counts as success, and any exception returns false with the key left in place.
     */
    private fun migrateCertificate(certificateIssuer: String): Boolean {
        val preferences = SdkContextHolder.getSdkContext().getPreferences()
        val securePreferences = SdkContextHolder.getSdkContext().getCredentialPreferences()
        try {
            securePreferences.getString("certificate:$certificateIssuer", null)
                .let { certificateData ->
                    if (!TextUtils.isEmpty(certificateData)) {
                        saveCertificate(
                            certificateIssuer,
                            JSONObject(certificateData),
                        )
                        securePreferences.edit()
                            .remove("certificate:$certificateIssuer").apply()
                    } else {
                        preferences.getString(
                            "certificate:$certificateIssuer",
                            null
                        ).let { oCertificateData ->
                            if (!TextUtils.isEmpty(oCertificateData)) {
                                saveCertificate(
                                    certificateIssuer,
                                    JSONObject(oCertificateData),
                                )
                                preferences.edit()
                                    .remove("certificate:$certificateIssuer").apply()
                            }
                        }
                    }
                }

            return true
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Exception while migrating cert with issuer $certificateIssuer",
                e
            )
            return false
        }
    }

    /**
     * Migrates the IA certificate stored under "certificate:awIACertAuthAlias". A missing value
     * counts as success. An entry without a usable password is discarded instead of migrated.
     * Otherwise the certificate is stored under the first configured issuer, and that issuer is
     * recorded as the IA alias.
     */
    private fun migrateIaCertificate(): Boolean {
        val preferences = SdkContextHolder.getSdkContext().getPreferences()
        val securePreferences = SdkContextHolder.getSdkContext().getCredentialPreferences()
        try {
            val iaCertAuthAlias =
                securePreferences.getString("certificate:awIACertAuthAlias", null)
            if (TextUtils.isEmpty(iaCertAuthAlias)) {
                AppLogger.warnWithTag(
                    tag,
                    "IA cert not available during migrate, skipping IA migrate"
                )
                return true
            }
            val iaCertificate = JSONObject(iaCertAuthAlias)
            // getString throws when "Password" is absent; the catch below turns that into a false
            // result and leaves the alias in place.
            val certificatePassword = iaCertificate.getString("Password")
            // A blank password or the literal text "null" means the data is not a
            // password-protected key store, so the entry is dropped without being saved.
            if (TextUtils.isEmpty(certificatePassword) || certificatePassword.equals(
                    "null",
                    ignoreCase = true
                )
            ) {
                AppLogger.warnWithTag(
                    tag,
                    "IA cert is not a keystore, so ignoring entry on upgrade"
                )
                removeIaCertAlias()
                return true
            }
            val configurations: List<Bundle> =
                SdkContextHolder.getSdkContext().getConfiguration().getBundleList("CertificatesV2")
            if (configurations.isEmpty()) {
                removeIaCertAlias()
                return true
            }
            // Only the first bundle is used, with the same issuer-then-group fallback as
            // collectIssuers; if that bundle has neither, false is returned and the alias is kept.
            val config = configurations[0]
            val certificateIssuer = config.getString("CertificateIssuer")
                ?: config.getString("ConfigurationGroupID") ?: return false
            saveCertificate(certificateIssuer, iaCertificate)
            // Written to the plain preferences under "awIACertAuthAlias", without the
            // "certificate:" prefix, so the alias removal below does not touch it.
            preferences.edit().putString("awIACertAuthAlias", certificateIssuer).apply()
            AppLogger.warnWithTag(
                tag,
                "successfully set $certificateIssuer as IA on upgrade"
            )
            removeIaCertAlias()
            return true
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Exception while migrating cert IA cert",
                e
            )
            return false
        }
    }

    private fun removeIaCertAlias() {
        val preferences = SdkContextHolder.getSdkContext().getPreferences()
        val securePreferences = SdkContextHolder.getSdkContext().getCredentialPreferences()
        val sharedPreferenceEditor =
            securePreferences.takeIf { it.contains("certificate:awIACertAuthAlias") }?.edit()
                ?: preferences.takeIf { it.contains("certificate:awIACertAuthAlias") }?.edit()
                ?: return
        sharedPreferenceEditor
            .remove("certificate:awIACertAuthAlias")
            .apply()
    }

    /**
     * Maps each alias to one certificate: the first certificate of a private key entry's chain, or
     * the certificate of a plain entry. Other entry kinds are skipped. Null means the identifier
     * has no entries or something threw; a null alias throws on !! and also ends up as null.
     */
    open fun getCertificates(identifier: String): Map<String, X509Certificate>? {
        return try {
            val entries = keyStore.getEntries(identifier) ?: return null
            val certificates: MutableMap<String, X509Certificate> = HashMap()
            for (entry in entries) {
                val (alias, certificate) = when (entry) {
                    is SDKKeyStore.Entry.PrivateKeyEntry -> entry.alias!! to entry.certificateChain[0] as X509Certificate
                    is SDKKeyStore.Entry.CertificateEntry -> entry.alias!! to entry.certificate
                    else -> continue
                }
                certificates[alias] = certificate
            }
            certificates
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Unable to retrieve and create keystore with Identifier $identifier",
                e
            )
            null
        }
    }

    /**
     * Copies the identifier's entries into a new in-memory PKCS12 key store with no key password.
     * Any exception is logged and turned into a null result, the same as when the identifier has
     * no entries.
     */
    @Throws(CertificateException::class, KeyStoreException::class)
    open fun createPkcs12KeyStore(identifier: String): KeyStore? {
        return try {
            val entries = keyStore.getEntries(identifier) ?: return null
            val sdkKeyStore = KeyStore.getInstance("PKCS12")
            // A KeyStore must be loaded before entries can be set; loading with null creates an
            // empty store.
            sdkKeyStore.load(null)
            for (entry in entries) {
                when (entry) {
                    is SDKKeyStore.Entry.PrivateKeyEntry -> {
                        sdkKeyStore.setKeyEntry(
                            entry.alias,
                            entry.privateKey,
                            null,
                            entry.certificateChain
                        )
                    }

                    is SDKKeyStore.Entry.CertificateEntry -> {
                        sdkKeyStore.setCertificateEntry(
                            entry.alias,
                            entry.certificate
                        )
                    }

                    else -> continue
                }
            }
            sdkKeyStore
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Unable to retrieve and create keystore with Identifier $identifier",
                e
            )
            null
        }
    }

    /**
     * Like createPkcs12KeyStore, but strips the "identifier-" prefix from each alias. With
     * identifier "vpn", alias "vpn-client" becomes "client", while "other" is kept as it is.
     */
    open fun createPrefixedKeyStore(identifier: String): KeyStore? {
        return try {
            val entries = keyStore.getEntries(identifier) ?: return null
            val sdkKeyStore = KeyStore.getInstance("PKCS12")
            sdkKeyStore.load(null)
            for (entry in entries) {
                when (entry) {
                    is SDKKeyStore.Entry.PrivateKeyEntry -> {
                        sdkKeyStore.setKeyEntry(
                            entry.alias?.removePrefix("$identifier-"),
                            entry.privateKey,
                            null,
                            entry.certificateChain
                        )
                    }

                    is SDKKeyStore.Entry.CertificateEntry -> {
                        sdkKeyStore.setCertificateEntry(
                            entry.alias?.removePrefix("$identifier-"),
                            entry.certificate
                        )
                    }

                    else -> continue
                }
            }
            sdkKeyStore
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Unable to retrieve and create keystore with Identifier $identifier",
                e
            )
            null
        }
    }

    /**
     * A missing stored version is passed to parse as an empty string; any exception from parse
     * falls back to EIGHT_DOT_ZERO. parseCertificate relies on this value to decide the payload
     * format.
     */
    open fun getConsoleVersion(): ConsoleVersion {
        val preferences = SdkContextHolder.getSdkContext().getPreferences()
        val consoleVersionString =
            preferences.getString("console_version", "")
        return try {
            ConsoleVersion.parse(consoleVersionString)
        } catch (e: Exception) {
            ConsoleVersion.EIGHT_DOT_ZERO
        }
    }

    /**
     * Clears every entry stored under the identifier before importing, so the new source replaces
     * the old one instead of merging with it. A source that is neither subtype still clears the
     * identifier and stores nothing.
     */
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableEntryException::class,
        CertificateParsingException::class
    )
    open fun saveFetchResponse(certificateFetchResponse: CertificateSource) {
        keyStore.removeEntries(certificateFetchResponse.identifier)
        if (certificateFetchResponse is CertificateSource.KeyStoreSource) {
            importKeyStore(certificateFetchResponse.identifier, certificateFetchResponse.keyStore)
        } else if (certificateFetchResponse is CertificateSource.X509CertificateSource) {
            storeX509Certificate(
                certificateFetchResponse.identifier,
                certificateFetchResponse.certificate
            )
        }
    }

    /**
     * Builds the source and stores it. A null source, produced when the "Pkcs12" field is blank,
     * leaves the key store untouched and returns normally, so callers treat it as success and
     * delete the preference key. Exceptions are logged and rethrown.
     */
    @Throws(
        CertificateException::class,
        KeyStoreException::class,
        JSONException::class,
        NoSuchAlgorithmException::class,
        IOException::class,
        UnrecoverableEntryException::class
    )
    open fun saveCertificate(identifier: String, certificateResponse: JSONObject) {
        try {
            val certificateFetchResponse = createFetchResponse(identifier, certificateResponse)
            if (certificateFetchResponse != null) {
                saveFetchResponse(certificateFetchResponse)
            }
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Exception while saving certificate data with issuer $identifier", e
            )
            throw e
        }
    }

    /**
     * Both fields are read with getString, so a missing "Pkcs12" or "Password" throws
     * JSONException. A blank password or "null" takes the plain-certificate path. Otherwise the
     * Base64 data is loaded as a PKCS12 key store with that password, and a wrong password fails
     * here.
     */
    @Throws(
        CertificateException::class,
        KeyStoreException::class,
        JSONException::class,
        NoSuchAlgorithmException::class,
        IOException::class
    )
    open fun createFetchResponse(identifier: String, certificateResponse: JSONObject): CertificateSource? {
        try {
            val base64CertificateString = certificateResponse.getString("Pkcs12")
            if (TextUtils.isEmpty(base64CertificateString) || base64CertificateString.equals("null", ignoreCase = true)) {
                AppLogger.errorWithTag(tag, "Attempting to store invalid certificate in SDK Keystore. Ignoring.")
                return null
            }
            val certificatePassword = certificateResponse.getString("Password")
            return if (TextUtils.isEmpty(certificatePassword) || certificatePassword.equals("null", ignoreCase = true)) {
                parseCertificate(identifier, base64CertificateString)
            } else {
                val keystore = KeyStore.getInstance("PKCS12")
                val certificateData = Base64.decode(base64CertificateString, Base64.DEFAULT)
                val inputStream = ByteArrayInputStream(certificateData)
                val password = certificatePassword.toCharArray()
                keystore.load(inputStream, password)
                CertificateSource.KeyStoreSource(identifier, keystore)
            }
        } catch (e: Exception) {
            AppLogger.errorWithTagAndThrowable(
                tag,
                "Exception while parsing certificate data with issuer $identifier", e
            )
            throw e
        }
    }


    /**
     * Decodes the Base64 string into an X.509 certificate. When the console version is at least
     * PKCS12_CERTIFICATE_MIN_VERSION, the bytes are first treated as a PKCS12 container opened
     * with an empty password. Only CertificateException is logged here; other exceptions pass
     * through without logging.
     */
    @Throws(CertificateException::class)
    open fun parseCertificate(identifier: String, certificateString: String): CertificateSource? {
        try {
            val decodedCert = Base64.decode(certificateString, Base64.DEFAULT)
            var decodedResponse = decodedCert
            if (getConsoleVersion().isAtLeast(ConsoleVersion.PKCS12_CERTIFICATE_MIN_VERSION)) {
                // The payload is a PKCS12 container; extract the PEM certificate from it first
                val cryptUtilities = OpenSSLCryptUtil.getInstance()
                // A null crypto utility yields a null result here, so it follows the same
                // return-null path as an empty extraction.
                val pemOutputs =
                    cryptUtilities?.extractPemCertificates(decodedCert, "")
                if (pemOutputs == null || pemOutputs.isEmpty()) {
                    AppLogger.errorWithTag(
                        tag,
                        "Unable to create X509Certificate from pkcs12"
                    )
                    return null
                }
                // Only the first extracted certificate is used; after the PEM header and footer
                // are stripped, the remaining Base64 text is decoded back into DER bytes.
                val pemOutput = pemOutputs[0]
                decodedResponse = Base64.decode(
                    pemOutput.replace("-----BEGIN CERTIFICATE-----\n", "")
                        .replace("-----END CERTIFICATE-----", ""),
                    Base64.DEFAULT
                )
            }
            val cf =
                CertificateFactory.getInstance("X.509")
            // The cast throws ClassCastException, not CertificateException, if the factory returns
            // another certificate type.
            val cert = cf.generateCertificate(ByteArrayInputStream(decodedResponse)) as X509Certificate
            return CertificateSource.X509CertificateSource(identifier, cert)
        } catch (e: CertificateException) {
            AppLogger.errorWithTag(tag, "Certificate exception while generating certificateString with $identifier")
            throw e
        }
    }

    /**
     * Copies private key and trusted certificate entries from the given key store into the SDK
     * store under one identifier, keeping each alias. Other entry kinds are skipped. The parameter
     * hides the field, so this.keyStore is the SDK store. Each entry is stored as soon as it is
     * read, so entries stored before a failure remain. The three listed exception types are logged
     * and rethrown.
     */
    @Throws(
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        IOException::class,
        UnrecoverableEntryException::class,
        CertificateParsingException::class
    )
    open fun importKeyStore(identifier: String, keyStore: KeyStore) {
        try {
            val aliases = keyStore.aliases()
            for (alias in aliases) {
                // Passing null as the protection parameter reads the entry without a per-entry
                // password.
                val keyStoreEntry = keyStore.getEntry(alias, null)
                val certificateStoreEntry = when (keyStoreEntry) {
                    is KeyStore.PrivateKeyEntry -> {
                        val privateKey = keyStoreEntry.privateKey
                        val certificateChain = keyStoreEntry.certificateChain
                        SDKKeyStore.Entry.PrivateKeyEntry(alias, privateKey, certificateChain)
                    }
                    is KeyStore.TrustedCertificateEntry -> {
                        val certificate = keyStoreEntry.trustedCertificate as X509Certificate
                        SDKKeyStore.Entry.CertificateEntry(alias, certificate)
                    }
                    else -> continue
                }
                this.keyStore.storeEntry(identifier, certificateStoreEntry)
            }
        } catch (e: KeyStoreException) {
            AppLogger.errorWithTagAndThrowable(tag, "KeyStore exception while reading keystore with $identifier", e)
            throw e
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.errorWithTagAndThrowable(tag, "pkcs12 keystore not available with $identifier", e)
            throw e
        } catch (e: IOException) {
            AppLogger.errorWithTagAndThrowable(tag, "invalid key store with $identifier", e)
            throw e
        }
    }

}
