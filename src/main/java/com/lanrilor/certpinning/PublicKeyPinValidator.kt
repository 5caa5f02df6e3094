package com.lanrilor.certpinning

import android.util.Base64
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.util.AppLogger
import java.security.cert.CertificateExpiredException
import java.security.cert.CertificateNotYetValidException
import java.security.cert.X509Certificate

/**
* Compares the public key hash of the leaf certificate of a chain with the pins
* of an [TrustSpecs.AssetsTrustSpecs].
*/
internal class PublicKeyPinValidator {
    /**
     * Base64 (no line wrap) of the OpenSSLCryptUtil hash of the encoded public key. This is the
     * form the asset matchers compare against.
     */
    private fun computeKeyHash(
        certificate: X509Certificate
    ) = Base64.encode(OpenSSLCryptUtil.hash(certificate.publicKey.encoded), Base64.NO_WRAP)
    /**
     * Validate that the leaf certificate in the given chain matches one of the pinned public keys.
     *
     * @param chain    The certificate chain to validate.
     * @param trustSpecs The [AssetsTrustSpecs] containing pin matchers for validation.
     * @return `true` if no exception was thrown.
     * @throws SSLPinningCertificateException Thrown if the leaf certificate does not match the pinned(embedded) keys or no leaf certificate exists.
     */
    @Throws(SSLPinningCertificateException::class, CertificateExpiredException::class, CertificateNotYetValidException::class)
    fun validateChain(
        chain: Array<X509Certificate>,
        trustSpecs: TrustSpecs
    ): Boolean {
        // Throws IllegalArgumentException for any other TrustSpecs type.
        require(trustSpecs is TrustSpecs.AssetsTrustSpecs)
        // Only the first certificate is checked. An expired or not-yet-valid leaf throws before
        // the hash is compared.
        chain.firstOrNull()?.let { certificate ->
            certificate.checkValidity()
            val hash = computeKeyHash(certificate)
            if(trustSpecs.assets.matches(hash)) {
                AppLogger.debugWithTag(TAG, "key matched")
                return true
            }
        }
        // Reached both when the chain is empty and when the key does not match. The method never
        // returns false.
        AppLogger.errorWithTag(TAG,"Key mismatch or no leaf cert exists.")
        throw SSLPinningCertificateException("Key mismatch or no leaf cert exists")
    }

    companion object {
        private const val TAG = "ADPublicKeyManager"
    }
}
