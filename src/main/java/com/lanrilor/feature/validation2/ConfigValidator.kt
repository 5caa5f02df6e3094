/*
 * Verifies a Base64-encoded signed message against a given root certificate and returns its
 * embedded content only when every check passes. validatePayload decodes the input, has
 * OpenSSLCryptUtil from Koin split out the content and signer certificate, and parses that
 * certificate. It then checks that the certificate chains to the root, compares its common name
 * with the expected one, and finally runs an OCSP check from createRevocationChecker. The first
 * failing step returns a PayloadValidationResult with its error code and null content, and success
 * returns code 0 with the content.
 */
package com.lanrilor.feature.validation2

import android.util.Base64
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.crypto.util.SecureWiper
import com.lanrilor.revocationcheck.OcspChecker
import com.lanrilor.revocationcheck.RevocationCheckConfig
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificateUtils
import java.security.cert.X509Certificate
import org.koin.core.KoinComponent
import org.koin.core.get

internal open class ConfigValidator: KoinComponent {
    /**
     * Builds the same revocation settings for every checker; the integers go straight to the
     * builder.
     */
    private fun createRevocationConfig(): RevocationCheckConfig {
        val builder = RevocationCheckConfig.Builder()
        builder.setRevocationCheckUsingOCSPEnabled(1)
        builder.setRevocationStrictness(2)
        builder.setRevocationCheckType(1)
        builder.setRevocationCheckUseAia(2)
        builder.setTrustStorePreference(1)
        return builder.build()
    }

    /**
     * Splits the subject on commas and returns the second "="-separated piece of the first part
     * that starts with "cn", ignoring case, so "CN=signer,O=Org" gives "signer"; null when no part
     * matches.
     */
    open fun extractCommonName(signedCertSubjectPrincipal: String): String?{
        val parts = signedCertSubjectPrincipal.split(",")
        for (part in parts) {
            if (part.startsWith("cn", true)) {
                val nameParts = part.split("=")
                return nameParts[1]
            }
        }
        return null
    }

    /**
     * The chain supplier always returns a one-element list holding only the root, and a new
     * checker is built and initialised on each validation.
     */
    open fun createRevocationChecker(rootCertificate: X509Certificate) : OcspChecker {
        val chain = ArrayList<X509Certificate>()
        chain.add(rootCertificate)
        val ocspChecker = OcspChecker({ chain }, get<OpenSSLCryptUtil>(), CertificateUtils())
        ocspChecker.initialize(createRevocationConfig())
        return ocspChecker
    }

    open fun validatePayload(encodedPayload: String, signerCertCN: String, rootCertificate: X509Certificate): PayloadValidationResult {
        // data stays null when decoding throws, so the null check below covers both cases with
        // code 9.
        var data: ByteArray? = null
        try {
            data = Base64.decode(encodedPayload, Base64.DEFAULT)
        } catch (ex: IllegalArgumentException) {
            AppLogger.errorWithTag(TAG, "unable to base64 decode input data")
        }

        if (data == null) {
            AppLogger.warn(TAG, "Base64 decode failed")
            return PayloadValidationResult(PayloadValidationResult.SIGNATURE_VERIFICATION_FAILED, null)
        }

        // Resolved from Koin on each call; a null response from verifySignedMessage maps to code
        // 8.
        val openSSLCryptUtil = get<OpenSSLCryptUtil>()
        // Index 0 holds the signed content, index 1 the signer certificate
        val signatureVerifyResponse = openSSLCryptUtil.verifySignedMessage(data)

        if (signatureVerifyResponse == null) {
            AppLogger.warn(TAG, "Unable to verify signed data")
            return PayloadValidationResult(PayloadValidationResult.SIGNATURE_BASE_DATA_EXTRACTION_FAILED, null)
        }

        // Content is checked before the certificate, so a message lacking both yields code 7, not
        // 6.
        if (signatureVerifyResponse[0] == null || SecureWiper.isEmpty(signatureVerifyResponse[0] as ByteArray)) {
            AppLogger.warn(TAG, "Unable to extract content from the signed message")
            return PayloadValidationResult(PayloadValidationResult.SIGNATURE_CONTEXT_DATA_EXTRACTION_FAILED, null)
        }

        if (signatureVerifyResponse[1] == null || SecureWiper.isEmpty(signatureVerifyResponse[1] as ByteArray)) {
            AppLogger.warn(TAG, "Unable to extract signed certificate from the signed message")
            return PayloadValidationResult(PayloadValidationResult.SIGNATURE_CERT_DATA_EXTRACTION_FAILED, null)
        }

        val signedCertificate = CertificateUtils.parseCertificate(signatureVerifyResponse[1] as ByteArray)

        if (signedCertificate == null) {
            AppLogger.warn(TAG, "Unable to create certificate from extracted signed certificate data")
            return PayloadValidationResult(PayloadValidationResult.SIGNED_CERTIFICATE_SYNTAX_INVALID, null)
        }

        // The signer certificate alone forms the chain and the root is the only anchor passed in.
        if (!CertificateUtils().isChainTrusted(arrayOf(signedCertificate), listOf(rootCertificate))) {
            AppLogger.warn(TAG, "Signer certificate chain validation failed")
            return PayloadValidationResult(PayloadValidationResult.CERTIFICATE_CHAIN_VALIDATION_FAILED, null)
        }

        val signedCertificateSubject = signedCertificate.subjectX500Principal.name
        val commonName = extractCommonName(signedCertificateSubject)

        // The common name must equal signerCertCN exactly.
        if (commonName == null || commonName != signerCertCN) {
            AppLogger.warn(TAG, "common name of the signed certificate is not matching")
            return PayloadValidationResult(PayloadValidationResult.COMMON_NAME_VERIFICATION_FAILED, null)
        }
        // Revocation runs last, only after the local checks pass, and allowUsage on the usage
        // policy decides the outcome.
        val revocationChecker = createRevocationChecker(rootCertificate)
        val revocationCheckResponse = revocationChecker.check(arrayOf(signedCertificate))
        val revocationCheckResult = revocationCheckResponse.usagePolicy
        if (!revocationCheckResult.allowUsage) {
            AppLogger.warn(TAG, "Revocation check failed")
            return PayloadValidationResult(PayloadValidationResult.CERTIFICATE_REVOCATION_CHECK_FAILED, null)
        }
        // String(ByteArray) uses the platform default charset, which is UTF-8 on Android.
        return PayloadValidationResult(0, String(signatureVerifyResponse[0] as ByteArray))
    }

    companion object {
        private const val TAG = "ConfigValidator"
    }
}
