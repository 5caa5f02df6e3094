/*
 * Implements an X509 trust manager that checks a server chain against pinned trust material
 * supplied by subclasses, and falls back to the platform's default trust manager when pinning
 * can't or needn't be enforced. The socket layer must call onBeforeHandshake first, because
 * checkServerTrusted reads the host and port stored there. On a pin match the host is reported as
 * verified to the injected PinningListener. On a mismatch the failure is recorded, and then the
 * handshake either fails or is revalidated by the system trust manager, depending on the strict
 * switches. The context and listener are resolved from Koin at construction.
 */
package com.lanrilor.certpinning

import android.content.Context
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent
import java.net.InetAddress
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

abstract class AbstractPinningTrustManager(protected val targetHost: String, protected val trustSpecs: TrustSpecs) : X509TrustManager, PinningSocketFactory.HandshakeListener {
    /**
     * Set only by onBeforeHandshake; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: InetAddress
    private var remotePort: Int = 0
    /**
     * Loaded eagerly by initSystemTrust, or lazily by checkSystemTrust on the first fallback.
     */
    private var systemTrustManager: X509TrustManager? = null

    protected val context: Context

    private val listener: PinningListener

    init {
        this.context = KoinJavaComponent.get(Context::class.java)
        this.listener = KoinJavaComponent.get(PinningListener::class.java)
    }

    open fun initSystemTrust(): AbstractPinningTrustManager {
        systemTrustManager = loadSystemTrustManager()
        return this
    }

    private fun loadSystemTrustManager(): X509TrustManager {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default CA set.
            trustManagerFactory.init(null as KeyStore?)
            return trustManagerFactory.trustManagers[0] as X509TrustManager
        } catch (e: NoSuchAlgorithmException) {
            throw IllegalArgumentException(e)
        }

    }

    /**
     * True when any of the three strict switches is on; then a pin mismatch fails the handshake
     * instead of falling back to system validation.
     */
    private val isFailureStorageEnabled: Boolean
        get() = PinningState.isStrictMode(context) ||
                PinningState.isSuppressed ||
                trustSpecs.isStrict

    override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {
        throw UnsupportedOperationException()
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        var certificates = chain
        // An empty chain is rejected before any fallback, so system validation is never attempted
        // for it.
        if (chain.isEmpty()) {
            AppLogger.info(TAG, "No Certificate chain from server")
            throw CertificateException("SSL pinning failure enforced: No server certificate")
        }

        // Without pinning material the chain gets ordinary system validation and no listener
        // callbacks.
        if (!hasTrustMaterial()) {
            AppLogger.info(TAG, "Trust Material unavailable")
            checkSystemTrust(chain, authType)
            return
        }

        // LEAF depth pins only the server's own certificate; other depths pass the whole chain, so
        // a three-certificate chain stays three long.
        if (trustSpecs.depth == TrustSpecs.Depth.LEAF) {
            certificates = arrayOf(chain.first())
        }

        try {
            AppLogger.debug(TAG, "Checking trust with " + trustSpecs.depth)
            checkPinnedCertificate(host, certificates, authType)

            val hostname = host.hostName
            if (hostname.isNotEmpty()) {
                listener.markHostVerified(host.hostName)
            }
            AppLogger.info(TAG, "checkServerTrusted: Server certificate pin match for " + host)
            // Trust is flagged as established only when the current server URL is non-empty and
            // contains targetHost as a substring.
            val currentConsoleHost = KoinJavaComponent.get(SDKDataModel::class.java).serverUrl
            if (currentConsoleHost.isNotEmpty()) {
                if (KoinJavaComponent.get(SDKDataModel::class.java).serverUrl.contains(targetHost)) {
                    listener.setTrustEstablished(true)
                }
            }
            return
        } catch (e: Exception) {
            AppLogger.warn(TAG, "checkServerTrusted: Error matching certificate -> " + e.message)
            val sslPinningFailureHostRecord = SslPinningFailureHostRecord(host.hostName, remotePort)
            // The failure is always recorded before the strict check; certificates.first() is the
            // leaf in either depth mode.
            listener.recordPinningFailure(sslPinningFailureHostRecord, trustSpecs, certificates.first())

            if (isFailureStorageEnabled) {
                listener.reportFailure(host.hostName, trustSpecs, certificates.first())
                AppLogger.error(TAG, "checkServerTrusted: Failing request")
                throw SSLPinningCertificateException(host.hostName, e.message)
            }

            checkSystemTrust(chain, authType)           // Revert to normal SSL validation
        }

    }

    @Throws(CertificateException::class)
    protected abstract fun checkPinnedCertificate(host: InetAddress, chain: Array<X509Certificate>, authType: String)

    protected abstract fun hasTrustMaterial(): Boolean

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

    @Throws(CertificateException::class)
    private fun checkSystemTrust(certificates: Array<X509Certificate>, authType: String) {
        AppLogger.debug(TAG, "Validating server trust with system trust manager")
        // Caches the default trust manager so later fallbacks reuse it.
        val trustManager = systemTrustManager ?: loadSystemTrustManager().also { systemTrustManager = it }
        trustManager.checkServerTrusted(certificates, authType)
        AppLogger.debug(TAG, "Certificated trusted by system.")
    }

    /**
     * Must run before each handshake's checkServerTrusted, since it supplies the host used for
     * pinning, logging and failure records.
     */
    override fun onBeforeHandshake(host: InetAddress, port: Int) {
        this.host = host
        remotePort = port
    }

    companion object {
        private val TAG = "ExtendedX509TrustManager"
    }
}
