/*
 * Escrow gateway certificate request versions, each carrying its integer header value.
 */
package com.lanrilor.net.escrowgateway

object SMIMECertRequestViaEscrowGateway {

    enum class Version(val value: Int) {
        VERSION_1(1),
        VERSION_2(2)
    }
}
