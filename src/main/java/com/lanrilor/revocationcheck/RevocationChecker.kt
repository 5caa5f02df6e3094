package com.lanrilor.revocationcheck

import java.security.cert.X509Certificate

/**
 * Interface for revocation check.
 * It provides feature to check revocation status of an certificate.
 */
internal interface RevocationChecker {

    fun initialize(revocationCheckConfig: RevocationCheckConfig)

    /**
     * Expected to throw when the checker was not initialized or the chain is empty.
     */
    @Throws(CheckerInitializationException::class, EmptyCertificateChainException::class)
    fun check(chain : Array<X509Certificate>, revocationCheckResponse: RevocationCheckResponse? = null): RevocationCheckResponse
}
