/*
 * Checks server certificates in two steps. First the platform's default trust manager validates
 * the chain. Then the SHA-256 digest of the public key of the certificate at pinIndex must equal
 * one of the pins. The pins are base64 strings decoded once, when the object is built. Client
 * certificates are not checked, and no accepted issuers are reported.
 */
package com.vmware.chameleon.http

import android.annotation.SuppressLint
import android.util.Base64
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class PublicKeyPinningTrustManager(base64EncodedPins: Array<String>, private val pinIndex: Int = 0): X509TrustManager {
    /**
     * Each pin should be base64 of a 32-byte SHA-256 digest, or it can never match the digest
     * computed below.
     */
    val pins: List<ByteArray> = base64EncodedPins.map {
        Base64.decode(it, Base64.NO_WRAP)
    }

    private val defaultTrustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            init(null as KeyStore?)
            trustManagers.filterIsInstance<X509TrustManager>().first()
        }

    @SuppressLint("TrustAllX509TrustManager")
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        // No-op this is for the server to validate the client
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
        if (chain == null || chain.isEmpty()) {
            throw CertificateException("certificate chain is empty")
        }
        // The default check runs first, so a pin match never replaces normal chain and
        // hostname-independent trust validation.
        defaultTrustManager.checkServerTrusted(chain, authType)
        // For a chain of 3 certificates, only indices 0 to 2 are accepted; index 3 throws here.
        if (pinIndex !in chain.indices) {
            throw CertificateException("pin index outside of certificate chain")
        }
        run {
            val leafPin = chain[pinIndex]
            val digest = MessageDigest.getInstance("SHA-256").digest(leafPin.publicKey.encoded)

            val found = pins.firstOrNull {
                digest.contentEquals(it)
            } ?: throw CertificateException("certificate does not match any pins")
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }
}
