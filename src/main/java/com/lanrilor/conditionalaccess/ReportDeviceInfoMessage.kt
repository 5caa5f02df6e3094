/*
 * Posts a caller-supplied payload string, HMAC-signed, to a caller-supplied URL and only logs the
 * server's reply. send builds the header from the HMAC bytes, the package name and the device UID,
 * then delegates to HttpPostMessage. A MalformedURLException is logged instead of thrown.
 */
package com.lanrilor.conditionalaccess

import android.content.Context
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpPostMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger
import java.net.MalformedURLException
import org.koin.core.KoinComponent

class ReportDeviceInfoMessage(
    private val serverUrl: String,
    private val payload: String,
    val hmac:ByteArray,
    val context: Context
) : HttpPostMessage(""), KoinComponent {

    override fun getCustomHttpHeaders(): Map<String, String> {
        return mapOf("Accept" to contentType)
    }

    override fun getServerAddress(): ServerAddress {
        return ServerAddress.parse(serverUrl, true)
    }

    public override fun getContentType(): String {
        return "application/json"
    }

    override fun getPostData(): ByteArray {
        // toByteArray with no argument encodes as UTF-8, which matches the decoding in onResponse.
        return payload.toByteArray()
    }

    override fun onResponse(data: ByteArray?) {
        val dataEx = data?.toString(Charsets.UTF_8)
        // A null body, an empty body and an all-whitespace body all count as no response and log a
        // warning.
        if(dataEx.isNullOrBlank()){
            AppLogger.warningWithTag("ReportDeviceInfoMsg","No response was received from the server.")
        }else {
            AppLogger.debugWithTag("ReportDeviceInfoMsg","Response received from server: $dataEx")
        }
    }

    override fun send() {
        try {
            val hmacHeader = HMACHeader.Builder().apply {
                setBody(hmac)
                setGroupId(context.packageName)
                setDeviceUid(LanriLorDevice.getAwDeviceUid(context))
            }.build()
            setHMACHeader(hmacHeader)
            super.send()
        } catch (e: MalformedURLException) {
            AppLogger.errorThrowable("Error sending report to console", e)
        }
    }
}
