/*
 * Sends an HMAC-signed HTTP GET that asks for JSON from a caller-supplied URL, and passes the
 * UTF-8 decoded body to the overridable handleResponse hook. The base class gets an empty string,
 * and the real target comes from getServerAddress. send attaches the HMAC header before it
 * delegates to HttpGetMessage.send.
 */
package com.lanrilor.conditionalaccess

import android.content.Context
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger
import java.net.MalformedURLException
import org.koin.core.KoinComponent

/**
 * Retrieves configuration from the server.
 */
open class FetchConfigurationMessage(
    private val serverUrl: String,
    partnerType: String,
    open val hmac: ByteArray,
    open val context: Context

) : HttpGetMessage(""), KoinComponent {

    /**
     * contentType resolves through getContentType, so Accept is application/json unless a subclass
     * overrides either method.
     */
    open fun buildHeaders(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("Accept", contentType)
            put("Cache-Control", "no-cache")
        }
    }

    override fun getCustomHttpHeaders(): Map<String, String> {
        return buildHeaders()
    }

    override fun getServerAddress(): ServerAddress {
        return ServerAddress.parse(serverUrl, true)
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun onResponse(data: ByteArray?) {
        // A null body stays null and reaches handleResponse as null, not as an empty string.
        val dataEx = data?.toString(Charsets.UTF_8)
        handleResponse(dataEx)
    }

    // Hook for subclasses; the response is ignored by default.
    open fun handleResponse(data:String?) {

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
