package com.lanrilor.revocationcheck

import android.text.TextUtils
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil
import com.lanrilor.util.AppLogger
import com.lanrilor.util.CertificateUtils
import java.security.cert.X509Certificate

/**
 * OCSP-based implementation of [RevocationChecker].
 */
open class OcspChecker(
    private val trustedCerts: (RevocationCheckConfig) -> List<X509Certificate>,
    private val openSSLUtil: OpenSSLCryptUtil,
    private val certUtils: CertificateUtils
) : RevocationChecker {

    /**
     * The OCSP_* values are request flags passed to the native check, while the remaining values
     * are result bits in the usage policy, so they overlap numerically (e.g. 0x0002 appears in
     * both sets).
     */
    companion object {
        /** The log tag. */
        private const val TAG = "OCSPChecker"

        /** Enforces nonce usage for OCSP request/response integrity. */
        private const val OCSP_NONCE_EN = 0x0001

        /** Allows use of AIA (Authority Information Access) for OCSP responder info. */
        private const val OCSP_AIA_ONLY = 0x0002

        /** Instructs that only the leaf certificate be checked for revocation. */
        private const val OCSP_LEAF_ONLY = 0x0004

        /** Enforces OCSP response verification. */
        private const val OCSP_RESPONSE_VERIFICATION = 0x0008

        /** This certificate is revoked. */
        private const val CERTIFICATE_REVOKED = 0x0020 //32

        /** The revocation status of this certificate is unknown. */
        private const val CERTIFICATE_STATUS_UNKNOWN = 0x0010 //16

        /** Revocation server is unreachable. */
        private const val REVOCATION_SERVER_UNREACHABLE = 0x0080 //128

        /** The revocation check could not be completed. */
        private const val REVOCATION_CHECK_FAILED = 0x0002 //2

        /** Verification of the revocation response failed. */
        private const val RESPONSE_VERIFICATION_FAILED = 0x0004 //4

        /** Nonce verification of the revocation response failed. */
        private const val NONCE_VERIFICATION_FAILED = 0x0008 //8

        /** Revocation URL is not specified in the config. */
        private const val REVOCATION_URL_NOT_FOUND = 0x0100 //256

        /** Provided certificates do not form an unbroken trust chain. */
        private const val CHAIN_VERIFICATION_FAILED = 0x0040 //64

        /** No certificates are available. */
        private const val NO_CERTIFICATES_FOUND = 0x0001 //1
    }

    /**
     * Must be set through initialize() before check(); otherwise canCheck throws
     * CheckerInitializationException.
     */
    private lateinit var config: RevocationCheckConfig

    override fun initialize(config: RevocationCheckConfig) {
        this.config = config
    }

    @Throws(CheckerInitializationException::class, EmptyCertificateChainException::class)
    override fun check(
        certificateChain: Array<X509Certificate>,
        cachedResponse: RevocationCheckResponse?
    ): RevocationCheckResponse {
        AppLogger.debug(TAG, "check() called")

        // The leaf at index 0 is read below for the subject and cache key, so an empty chain is
        // rejected first.
        if (certificateChain.isEmpty()) {
            throw EmptyCertificateChainException()
        }

        val certSubject = certificateChain[0].subjectDN.name
        val builder = CertificateUsagePolicy.Builder()

        // When OCSP is disabled no flag is added, so the default envelope and an empty builder
        // give a response that allows usage.
        if (!canCheck(builder)) {
            return buildResponse(certSubject, builder = builder)
        }

        val trustedCertificates = trustedCerts(config)
        val chainToBeChecked = selectCertificates(certificateChain, trustedCertificates)

        // A null or empty selection means no chain could be built to a trust anchor, so no OCSP
        // query is made.
        if (chainToBeChecked.isNullOrEmpty()) {
            builder.addFlag(CHAIN_VERIFICATION_FAILED)
            builder.addFlag(NO_CERTIFICATES_FOUND)
            return buildResponse(certSubject, builder = builder)
        }

        // The result is ignored; a chain-trust failure only adds its flag and the OCSP check still
        // runs.
        verifyChain(certificateChain, trustedCertificates, builder)

        // A cached response is reused only when its subject matches the leaf and it has not
        // expired, and it gets a TTL of 0.
        val result = if (
            cachedResponse != null && isCachedResponseValid(certificateChain, cachedResponse)
        ) {
            AppLogger.debug(TAG, "Using cache response for ${cachedResponse.certSubject}")
            buildResponse(certSubject, 0, cachedResponse.toEnvelope(), builder)
        } else {
            val originalResponse = executeRevocationCheck(
                certSubject,
                chainToBeChecked,
                trustedCertificates,
                builder
            )
            // Evaluate strictness only if server is unreachable.
            if (cachedResponse != null && builder.hasFlag(REVOCATION_SERVER_UNREACHABLE)) {
                // Strictness 1 falls back to the cached response.
                if (config.revocationStrictness == 1) {
                    // A fresh builder keeps only the cached error bits plus the unreachable bit,
                    // dropping the flags gathered in this call.
                    val builder: CertificateUsagePolicy.Builder = CertificateUsagePolicy.Builder()
                    builder.addFlag(cachedResponse.usagePolicy.error)
                    builder.addFlag(REVOCATION_SERVER_UNREACHABLE)

                    // The cached allow decision is kept as is, even though the unreachable bit is
                    // now set.
                    val policy = builder.build {
                        cachedResponse.usagePolicy.allowUsage
                    }
                    return RevocationCheckResponse(
                        cachedResponse.certSubject,
                        cachedResponse.validUntil,
                        cachedResponse.revokedAt,
                        cachedResponse.status,
                        cachedResponse.isVerified,
                        cachedResponse.isNonceVerified,
                        policy
                    )
                }
            }
            // The envelope is passed to buildResponse even when the native check failed, so its
            // status is still applied.
            buildResponse(certSubject, config.revocationStatusTtl, originalResponse, builder)
        }
        return result
    }

    /**
     * Executes the OCSP revocation check using the OpenSSL utility.
     *
     * This method delegates to `OpenSSLCryptUtil.performOcspCheck` to perform the OCSP query.
     * If the native result is `0`, the envelope is returned immediately.
     * Otherwise, failure flags are added to the provided [CertificateUsagePolicy.Builder].
     *
     * @param certificateSubject The full string representation of the certificate subject being checked.
     * @param certificateChain The certificates selected for the revocation check.
     * @param trustedCertificates The local trust anchors used to verify the OCSP responder.
     * @param builder The [CertificateUsagePolicy.Builder] used to collect authorization flags.
     * @return A [RevocationCheckResponse.Envelope] containing the raw status and verification metadata returned by the native layer.
     */
    private fun executeRevocationCheck(
        certificateSubject: String,
        certificateChain: List<X509Certificate>,
        trustedCertificates: List<X509Certificate>,
        builder: CertificateUsagePolicy.Builder
    ): RevocationCheckResponse.Envelope {
        AppLogger.debug(TAG, "executeRevocationCheck() $certificateSubject")
        val trustStore = CertificateChainAsList(trustedCertificates)

        val revocationCheckEnvelope: RevocationCheckResponse.Envelope =
            RevocationCheckResponse.Envelope(certificateSubject)
        val revocationChainAsList = CertificateChainAsList(certificateChain)
        val checkerConfig: RevocationCheckConfig = config
        // Use-AIA setting 2: no configured URL is passed.
        val ocspUrl =
            if (checkerConfig.revocationCheckUseAia == 2)
                null else {
                if (checkerConfig.revocationCheckUrl.isNullOrEmpty()) null else checkerConfig.revocationCheckUrl
            }

        AppLogger.info(TAG, "executing ocsp check over: $certificateSubject")
        val result = openSSLUtil.performOcspCheck(
            revocationChainAsList,
            buildConfigFlags(),
            ocspUrl,
            revocationCheckEnvelope,
            trustStore
        )
        // Any non-zero result adds REVOCATION_CHECK_FAILED; -16 and -15 also add a specific bit.
        return if (result == 0) {
            AppLogger.debug(TAG, "Revocation check result for ${revocationCheckEnvelope.certSubject}: $result")
            revocationCheckEnvelope
        } else {
            AppLogger.warn(TAG, "Revocation check failed for ${revocationCheckEnvelope.certSubject} with reason code: $result")
            builder.addFlag(REVOCATION_CHECK_FAILED)
            when (result) {
                -16 -> builder.addFlag(REVOCATION_SERVER_UNREACHABLE)
                -15 -> builder.addFlag(REVOCATION_URL_NOT_FOUND)
            }
            revocationCheckEnvelope
        }
    }

    /**
     * Builds the final [RevocationCheckResponse] by applying envelope status flags to the policy
     * builder and creating the final response.
     *
     * @return A [RevocationCheckResponse] containing the final verdict and policy.
     */
    private fun buildResponse(
        certificateSubject: String,
        ttl: Int = 7,
        envelope: RevocationCheckResponse.Envelope = RevocationCheckResponse.Envelope(certificateSubject),
        builder: CertificateUsagePolicy.Builder
    ): RevocationCheckResponse {
        // Status bits are added to the same builder before the policy is built, so earlier flags
        // such as chain failure are kept.
        applyEnvelopeStatus(envelope, builder)
        val policy = createPolicy(builder)
        return RevocationCheckResponse(envelope, policy, ttl)
    }

    /**
     * Interprets the status from the [RevocationCheckResponse.Envelope] and adds
     * appropriate error flags to the [CertificateUsagePolicy.Builder].
     */
    private fun applyEnvelopeStatus(
        envelope: RevocationCheckResponse.Envelope,
        builder: CertificateUsagePolicy.Builder
    ) {
        AppLogger.debug(TAG, "Revocation Status from Envelope: ${envelope.status}")
        // 0: good, 1: revoked, 2: unknown
        when (envelope.status) {
            1 -> builder.addFlag(CERTIFICATE_REVOKED)
            2 -> builder.addFlag(CERTIFICATE_STATUS_UNKNOWN)
            0 -> {
                // A missing nonce blocks usage only when nonce enforcement is set to 1.
                if (config.revocationCheckNonceEnforced == 1
                    && !envelope.nonceVerified
                ) {
                    AppLogger.debug(TAG, "Nonce verification failed")
                    builder.addFlag(NONCE_VERIFICATION_FAILED)
                }
                if (!envelope.verified) {
                    AppLogger.debug(TAG, "Response verification failed")
                    builder.addFlag(RESPONSE_VERIFICATION_FAILED)
                }
            }
        }
    }

    /**
     * Selects which certificates to validate depending on the configured check type.
     */
    private fun selectCertificates(
        chain: Array<X509Certificate>,
        trustStore: List<X509Certificate>
    ): List<X509Certificate>? =
        if (config.revocationCheckType == 0) {
            AppLogger.debug(TAG, "Check type : entire chain")
            certUtils.buildChainToRoot(chain, trustStore)
        } else {
            AppLogger.debug(TAG, "Check type : leaf cert")
            // For a leaf check the leaf and its issuer are needed; with a one-element chain the
            // issuer is looked up in the trust store, otherwise the first two entries are used.
            if (chain.size < 2) {
                certUtils.buildChainWithIssuer(chain[0], trustStore)
            } else {
                chain.asList().subList(0, 2)
            }
        }

    private fun buildConfigFlags(): Int {
        var flags = 0
        val configuration = config

        if (configuration.revocationCheckNonceEnforced ==
            1
        ) {
            flags = flags or OCSP_NONCE_EN
        }
        // Any non-zero AIA setting (1 or 2) sets the AIA bit.
        if (configuration.revocationCheckUseAia != 0) {
            flags = flags or OCSP_AIA_ONLY
        }
        if (configuration.revocationCheckType ==
            1
        ) {
            flags = flags or OCSP_LEAF_ONLY
        }
        if (configuration.revocationCheckResponseVerificationSetting ==
            1
        ) {
            flags = flags or OCSP_RESPONSE_VERIFICATION
        }
        return flags
    }

    /**
     * A clean result always allows usage; with any error bit, only strictness 0 still allows it.
     */
    open fun createPolicy(builder: CertificateUsagePolicy.Builder): CertificateUsagePolicy =
        builder.build { flags: Int ->
            if (flags == 0) {
                true
            } else {
                config.revocationStrictness == 0
            }
        }

    private fun isOcspEnabled() =
        config.revocationCheckUsingOCSPEnabled == 1

    /**
     * Verifies that the given certificate chain forms a valid trusted chain.
     * Adds a flag if trust anchors are missing or chain verification fails.
     */
    private fun verifyChain(
        certificateChain: Array<X509Certificate>,
        trustedCertificates: List<X509Certificate>,
        builder: CertificateUsagePolicy.Builder,
    ): Boolean = if (!certUtils.isChainTrusted(certificateChain, trustedCertificates)) {
            builder.addFlag(CHAIN_VERIFICATION_FAILED)
            false
        } else {
            true
        }


    /**
     * Checks that the checker is configured, OCSP is enabled and a responder URL is available.
     */
    @Throws(CheckerInitializationException::class)
    private fun canCheck(builder: CertificateUsagePolicy.Builder): Boolean {
        if (!this::config.isInitialized) throw CheckerInitializationException()

        if (!isOcspEnabled()) {
            AppLogger.debug(TAG, "Revocation check not setup/enabled, returning")
            return false
        }

        // Use-AIA 0 needs a configured URL; without one the check is skipped and usage is blocked
        // by REVOCATION_URL_NOT_FOUND.
        if (config.revocationCheckUseAia == 0 &&
            TextUtils.isEmpty(config.revocationCheckUrl)
        ) {
            AppLogger.debug(TAG, "Revocation check URL not available")
            builder.addFlag(REVOCATION_URL_NOT_FOUND)
            return false
        }
        return true
    }

    /**
     * Expiry is compared with wall-clock milliseconds, so a change to the device clock can extend
     * or shorten cache validity.
     */
    private fun isCachedResponseValid(
        certificateChain: Array<X509Certificate>,
        response: RevocationCheckResponse
    ): Boolean =
        response.certSubject == certificateChain[0].subjectDN.name &&
                response.validUntil > System.currentTimeMillis()

}
