/*
 * Builds the trust manager for a host from its TrustSpecs source. PIN and LOCAL_ASSET get a
 * host-bound manager after initSystemTrust, and SYSTEM gets null.
 */
package com.lanrilor.certpinning

import com.lanrilor.certpinning.TrustSpecs.Source.LOCAL_ASSET
import com.lanrilor.certpinning.TrustSpecs.Source.PIN
import com.lanrilor.certpinning.TrustSpecs.Source.SYSTEM
import javax.net.ssl.TrustManager

object TrustManagerProvider {
    fun createTrustManager(host: String, specs: TrustSpecs): TrustManager? {
        val result = when (specs.source!!) {
            PIN -> PinBasedTrustManager(host, specs)
            LOCAL_ASSET -> LocalCertificateTrustManager(host, specs)
            SYSTEM -> return null
        }
        result.initSystemTrust()
        return result
    }

}
