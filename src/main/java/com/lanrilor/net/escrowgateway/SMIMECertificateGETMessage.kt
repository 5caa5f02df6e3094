/*
 * Fetches the S/MIME certificate from the escrow gateway with an HTTP GET. It sends a fixed
 * version header and a correlation id, and keeps the raw response body in payload.
 */
package com.lanrilor.net.escrowgateway

import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import org.koin.core.KoinComponent

/***
 * GET request for the S/MIME certificate at the escrow gateway.
 */
class SMIMECertificateGETMessage protected constructor() : HttpGetMessage(null), KoinComponent {

    private lateinit var url: String
    private lateinit var correlationId: String

    lateinit var payload: ByteArray

    /**
     * A null body leaves payload unset, so reading payload afterwards throws.
     */
    override fun onResponse(bytes: ByteArray?) {
        bytes?.let { payload = it }
    }

    override fun getServerAddress(): ServerAddress {
        return ServerAddress.parse(url, false)
    }

    override fun getCustomHttpHeaders(): MutableMap<String, String> {
        return mutableMapOf(
            Pair("version","1"),
            Pair("x-correlation-id", correlationId)
        )
    }
}
