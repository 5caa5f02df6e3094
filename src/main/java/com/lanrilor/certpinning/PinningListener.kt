/*
 * Declares the callbacks a pinning trust manager uses to report verified hosts, established trust,
 * and pinning failures along with the leaf certificate.
 */
package com.lanrilor.certpinning

import java.security.cert.X509Certificate

interface PinningListener {
    fun setTrustEstablished(result: Boolean)
    fun reportFailure(host: String, spec: TrustSpecs, leaf: X509Certificate)
    fun recordPinningFailure(hostRecord: SslPinningFailureHostRecord, spec: TrustSpecs, leaf: X509Certificate)
    fun markHostVerified(hostname: String)
}
