/*
 * Performs a GET on the given URL using the trust specs from getTrustSpecs. It keeps the response
 * body as text only when the status is 200 and the body is non-empty. Callers send the message,
 * then read isScriptReceived and getScript.
 */
package com.lanrilor.core.security.cdd

import com.lanrilor.certpinning.TrustSpecs
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ArrayUtils

internal class CddNetworkMessage(private val url: String) : HttpGetMessage("") {
    private var script: String? = null
    private var isScriptReceived = false

    override fun getServerAddress(): ServerAddress = ServerAddress.parse(url, false)

    override fun getTrustSpecs(): TrustSpecs = TrustSpecs.PinTrustSpecs(TrustSpecs.Depth.CHAIN, true)

    override fun onResponse(responseBytes: ByteArray?) {
        AppLogger.debugWithTag("DynCompromiseDetection", "Response code: $responseStatusCode")
        // Any other status or an empty body leaves script null and the flag false, which the
        // caller treats as a failed fetch.
        if (responseStatusCode == 200 && !ArrayUtils.isEmpty(responseBytes)) {
            // Bytes are decoded with the platform default charset.
            script = String(responseBytes!!)
            AppLogger.debugWithTag("DynCompromiseDetection", "Dyn compromise detection script: $script")
            isScriptReceived = true
        }
    }

    fun getScript(): String? {
        return script
    }

    fun isScriptReceived(): Boolean {
        return isScriptReceived
    }
}
