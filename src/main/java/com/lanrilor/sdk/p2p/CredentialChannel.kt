/*
 * Shares certificate credentials between apps over a persistent P2P channel on the main looper. A
 * peer requests an alias through getLocalData, and buildBundle packs either a PKCS12 keystore or a
 * list of Base64 certificates into a Bundle. The receiving side passes that Bundle to storeData,
 * which decodes it, checks validity dates and saves it into the SDK key store. Both sides derive
 * the same channel id from the stored host and group id.
 */
package com.lanrilor.sdk.p2p

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.storage.CertificateMigrator
import com.lanrilor.storage.SDKKeyStore
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificateUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import org.koin.core.KoinComponent
import org.koin.core.get

class CredentialChannel(context: Context) :
    AbstractP2PChannel(context, Looper.getMainLooper()), KoinComponent {
    /**
     * The keys and the keystore password must match on sender and receiver, because storeData
     * reads what buildBundle writes.
     */
    private val keyStorePassword = "channel"
    private val keystoreKey = "Keystore"
    private val identifierKey = "Identifier"
    private val certificateKey = "Certificate"

    override fun getId(): String {
        return channelIdFor(appContext)
    }

    override fun getName(): String {
        return "CredentialChannel"
    }

    override fun isPersistent(): Boolean {
        return true
    }

    override fun shouldAccept(data: Bundle?, senderData: Bundle?): Boolean {
        return true
    }

    /**
     * Returns false as soon as any private-key leaf certificate or trusted certificate is outside
     * its validity period. Entries of other types are not checked, and an empty keystore counts as
     * valid.
     */
    private fun isKeyStoreValid(keyStore: KeyStore): Boolean {
        val aliases = keyStore.aliases()
        for (alias in aliases) {
            val entry = keyStore.getEntry(alias, null)
            when (entry) {
                is KeyStore.PrivateKeyEntry -> {
                    if (!CertificateUtils.isCurrentlyValid(entry.certificateChain[0] as X509Certificate)) {
                        return false
                    }
                }
                is KeyStore.TrustedCertificateEntry -> {
                    if (!CertificateUtils.isCurrentlyValid(entry.trustedCertificate as X509Certificate)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    private fun buildBundle(alias: String): Bundle? {
        var bundle: Bundle? = null
        try {
            // An alias with no entries yields null rather than an empty Bundle.
            if (sdkKeyStore.containsEntries(alias)) {
                bundle = Bundle()
                bundle.putString(identifierKey, alias)
                // Multiple entries are sent as one serialized keystore; otherwise the alias's
                // certificates go as an array of Base64 strings.
                if (sdkKeyStore.hasMultipleEntries(alias)) {
                    val outputStream = ByteArrayOutputStream()
                    val keyStore = CertificateMigrator().createPrefixedKeyStore(alias)
                    if (keyStore != null) {
                        keyStore.store(outputStream, keyStorePassword.toCharArray())
                        val outputString: String =
                            Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
                        bundle.putString(keystoreKey, outputString)
                    }
                } else {
                    val certificates = CertificateMigrator().getCertificates(alias)!!
                    val encodedList: MutableList<String> = ArrayList()
                    for ((_, value) in certificates) {
                        val encoded: String = Base64.encodeToString(value.encoded, Base64.DEFAULT)
                        encodedList.add(encoded)
                    }
                    bundle.putStringArray(certificateKey, encodedList.toTypedArray())
                }
            }
        } catch (e: Exception) {
            // The exception is logged and the Bundle built so far is returned, possibly holding
            // only the identifier.
            AppLogger.logError("CredentialChannel", "Failed creating bundle ${e.message}")
        }
        return bundle
    }

    /**
     * Nothing is offered unprompted; data is returned only for an explicit alias request.
     */
    override fun getLocalBundle(timeout: Int, timeUnit: TimeUnit): Bundle? {
        return null
    }

    override fun getLocalData(timeout: Int, timeUnit: TimeUnit, request: Array<String>?): Bundle? {
        if (request == null) return null
        val searchAlias = request[0]
        return buildBundle(searchAlias)
    }

    override fun storeData(bundle: Bundle?): Boolean {
        val returnVal = false
        if (bundle == null) {
            return returnVal
        }

        try {
            val keyStore64String = bundle.getString(keystoreKey)
            val identifier = bundle.getString(identifierKey) ?: return returnVal
            // A keystore string takes precedence; certificates are read only when it is absent or
            // empty.
            if (!TextUtils.isEmpty(keyStore64String)) {
                val p12KeyStore = KeyStore.getInstance("PKCS12")
                val p12InputStream: InputStream =
                    ByteArrayInputStream(Base64.decode(keyStore64String, Base64.DEFAULT))
                p12KeyStore.load(p12InputStream, keyStorePassword.toCharArray())
                // A keystore with any expired or not-yet-valid entry is rejected whole, and
                // nothing is imported.
                if (!isKeyStoreValid(p12KeyStore)) return returnVal
                CertificateMigrator().importKeyStore(identifier, p12KeyStore)
                AppLogger.logInfo("CredentialChannel", "Saved keystore through P2P $identifier")
                return true
            }

            val encodedCerts = bundle.getStringArray(certificateKey) ?: return returnVal
            // Each certificate is stored separately, and ones outside their validity period are
            // skipped; true is still returned when none were stored.
            for (encodedCert in encodedCerts) {
                val certBytes = Base64.decode(encodedCert, Base64.DEFAULT)
                val certificate = CertificateUtils.parseCertificate(certBytes)
                if (CertificateUtils.isCurrentlyValid(certificate)) {
                    sdkKeyStore.storeEntry(
                        identifier,
                        SDKKeyStore.Entry.CertificateEntry(certificate = certificate!!)
                    )
                }
            }
            AppLogger.logInfo("CredentialChannel", "Saved certificate through P2P $identifier")
            return true
        } catch (e: Exception) {
            // Decoding, parsing or storage failures are logged and reported as false.
            AppLogger.logError("CredentialChannel", "Failed to save cert through p2p ${e.message}")
        }
        return returnVal
    }

    private val sdkKeyStore: SDKKeyStore
        get() {
            return get<SDKContext>().keyStore
        }

    companion object {
        @JvmStatic
        fun channelIdFor(context: Context): String {
            // The host is lowercased and given an https scheme if it lacks one, so Uri can extract
            // it: a stored "Example.com" becomes host "example.com". When no host can be parsed,
            // it becomes an empty string.
            val host = Uri.parse(
                getPreferences(context).getString("host", "")!!
                    .toLowerCase()
                    .let { url -> if (url.startsWith("http")) url else "https://$url" }
            ).host ?: ""
            val groupId = getPreferences(context).getString("groupId", "")
            // Apps with the same host and group get the same id; with "example.com" and group
            // "12", the id is "example.com12credential_channel".
            return host + groupId + "credential_channel"
        }
    }
}
