/*
 * GET request for a device OTA authorization token at a fixed path on the enrolled server. send
 * adds the HMAC header before sending, and onResponse parses the JSON body into response, which
 * callers read after send.
 */
package com.vmware.ws1.hubservices.uem

import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

private const val TAG = "OTARequestMessage"
private const val PATH = "/deviceservices/AuthorizationTokens/DeviceOta"

internal class OTARequestMessage(private val enrollmentInfo: EnrollmentInfo) : HttpGetMessage("") {

    var response: OTAResponse? = null
        private set

    private val gson = Gson()

    override fun getServerAddress(): ServerAddress {
        val address = ServerAddress.parse(enrollmentInfo.serverURL, false)
        address.setPath(PATH)
        return address
    }

    override fun onResponse(responseData: ByteArray?) {
        try {
            // A null body becomes an empty string, which Gson parses to null, so response is set
            // to null. A malformed body is only logged, and response keeps its earlier value.
            val resultString = responseData?.let { String(it) } ?: ""
            response = gson.fromJson(resultString, OTAResponse::class.java)
        } catch (jsonException: JsonSyntaxException) {
            AppLogger.errorWithTagAndThrowable(TAG, "Json exception while response", jsonException)
        }
    }

    override fun send() {
        setHMAC(enrollmentInfo)
        super.send()
    }

    data class OTAResponse(val token: String)
}
