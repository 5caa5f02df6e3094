/*
 * Supplies pinned trust material from app assets for AbstractPinningTrustManager. Specs of the
 * AssetsTrustSpecs type are checked by an injected PublicKeyPinValidator. Other specs build a
 * fresh trust manager from either a PKCS12 store or a single CA certificate read from assets, and
 * that manager validates the chain. Any failure is wrapped in SSLPinningCertificateException,
 * which the base class turns into either a strict failure or a system fallback.
 */
package com.lanrilor.certpinning

import android.content.Context
import com.lanrilor.util.AppLogger
import com.lanrilor.util.IOUtils
import org.koin.core.KoinComponent
import org.koin.core.get
import java.io.InputStream
import java.net.InetAddress
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

open class LocalCertificateTrustManager(targetHost: String, trustSpecs: TrustSpecs) : AbstractPinningTrustManager(targetHost, trustSpecs), KoinComponent {
    @Throws(CertificateException::class)
    override fun checkPinnedCertificate(host: InetAddress, chain: Array<X509Certificate>, authType: String) {
        try {
            if (trustSpecs is TrustSpecs.AssetsTrustSpecs) {
                get<PublicKeyPinValidator>().validateChain(chain, trustSpecs)
            } else {
                // A new trust manager is built on every check and nothing is cached; checkNotNull
                // turns a null result into IllegalStateException, which the catch below wraps.
                val trustManager = createLocalTrustManager(context)
                checkNotNull(trustManager).checkServerTrusted(chain, authType)
            }
        } catch (e: Exception) {
            throw SSLPinningCertificateException(targetHost, e)
        }

    }

    /**
     * Always true, so the base class never skips pinning for this class.
     */
    override fun hasTrustMaterial(): Boolean {
        return true
    }

    private fun loadCaKeyStore(context: Context, specs: TrustSpecs): KeyStore {
        specs.run {
            // Fails with IllegalArgumentException unless the specs are AssetTrustSpecs; the smart
            // cast gives access to assetId.
            require(this is TrustSpecs.AssetTrustSpecs)
            val factory = CertificateFactory.getInstance("X.509")
            var stream: InputStream? = null
            try {
                stream = context.assets.open(assetId)
                val ca = factory.generateCertificate(stream)
                AppLogger.debug(
                    TAG,
                    "ca=" + (ca as X509Certificate).subjectDN
                )
                val caKeyStore =
                    KeyStore.getInstance(KeyStore.getDefaultType())
                // Loading with null creates an empty store, to which the CA is then added under
                // the alias ca.
                caKeyStore.load(null, null)
                caKeyStore.setCertificateEntry("ca", ca)
                return caKeyStore
            } finally {
                stream?.close()
            }
        }
    }

    private fun loadPkcs12KeyStore(context: Context, specs: TrustSpecs): KeyStore {
        specs.run {
            require(this is TrustSpecs.CustomTrustSpecs)
            var inputStream: InputStream? = null
            try {
                val keyStore = KeyStore.getInstance("PKCS12")
                inputStream = context.getAssets().open(name)
                // The alias value serves as the store password; the cast throws if alias isn't a
                // String, and any failure here becomes a RuntimeException.
                keyStore.load(inputStream, (alias as String).toCharArray())
                return keyStore
            } catch (e: Exception) {
                throw RuntimeException("could not load auto discovery trust store", e)
            } finally {
                IOUtils.closeQuietly(inputStream)
            }
        }
    }

    /**
     * Returns the first X509TrustManager from a factory initialised with the loaded store, or null
     * if creation throws or none is found. Unsupported specs throw before the try block, so they
     * are not turned into null.
     */
    open fun createLocalTrustManager(context: Context): X509TrustManager? {
        val keyStore = when (trustSpecs) {
            is TrustSpecs.CustomTrustSpecs -> loadPkcs12KeyStore(context, trustSpecs)
            is TrustSpecs.AssetTrustSpecs -> loadCaKeyStore(context, trustSpecs)
            else -> throw IllegalArgumentException("Invalid trust specs")
        }
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            // The return inside the inline forEach leaves createLocalTrustManager itself, not just
            // the lambda.
            trustManagerFactory.trustManagers.forEach { trustManager ->
                if (trustManager is X509TrustManager) return trustManager
            }
        } catch (e: Exception) {
            AppLogger.exception(TAG, "Could not create trust manager from asset credentials", e)
            return null
        }
        AppLogger.warn(TAG, "A valid local trust manager was not found")
        return null
    }

    companion object {
        private val TAG = "LocalCertificateTrustManager"
    }
}
