/*
 * Builds the trust service GET request for a device-service host's pin settings, trusted against
 * TRUST_WITH_AW_ROOT, and parses the JSON reply into PublicKeyPins. Both URLs must be non-empty at
 * construction.
 */
package com.lanrilor.certpinning.service

import com.lanrilor.certpinning.TrustType
import com.lanrilor.core.Preconditions
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger
import org.json.JSONException
import org.json.JSONObject

class TSPinnedPublicKeyMessage(trustServiceUrl: String, deviceServiceHost: String) : HttpGetMessage("") {

    private var trustServiceUrl: String  // with protocol without path
    private val deviceServiceHost: String  // DS host
    var response: PublicKeyPins? = null
        private set

    init {
        Preconditions.requireNonEmpty(trustServiceUrl)
        Preconditions.requireNonEmpty(deviceServiceHost)
        this.deviceServiceHost = deviceServiceHost
        this.trustServiceUrl = trustServiceUrl
    }

    override fun getServerAddress(): ServerAddress {
        if (!trustServiceUrl.startsWith("http") && !trustServiceUrl.startsWith("https")) {
            trustServiceUrl = "https://$trustServiceUrl"
        }

        val address = String.format("%s/SSLPinning/Settings?URL=%s", trustServiceUrl, deviceServiceHost)
        return ServerAddress.parse(address, true)
    }

    override fun getTrustType(): TrustType? {
        return TrustType.TRUST_WITH_AW_ROOT
    }

    override fun onResponse(bytes: ByteArray) {
        // Unparseable JSON is logged and leaves response null, which TrustServiceHandler treats as
        // no pins.
        try {
            val json = String(bytes)
            response = PublicKeyPins(JSONObject(json))
        } catch (e: JSONException) {
            AppLogger.errorWithTagAndThrowable("TSPinnedPublicKeyMessage", "could not parse trust service response", e)
        }
    }
}
