/*
 * Sends a compliance report as an HTTP POST, with the payload string sent as UTF-8 JSON to the
 * given URL. Before handing off to the base class, send signs the request with an HMAC header
 * built from the supplied key, the app's package name and the Koin value named "udid".
 */
package com.lanrilor.core.compliance

import android.content.Context
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpPostMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.util.AppLogger as Logger
import java.net.MalformedURLException
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.qualifier.named

class ComplianceReportMessage(private var url: String, private val hmac: ByteArray, private val payloadData: String) :
    HttpPostMessage(""),
    KoinComponent {
    private val appContext: Context by inject()

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getPostData(): ByteArray {
        Logger.d("ComplianceRepMsg", "Post data on $url for compliance reporting: $payloadData")
        return payloadData.toByteArray(Charsets.UTF_8)
    }

    override fun getServerAddress(): ServerAddress {
        // Default to https when the URL carries no protocol scheme
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = "https://$url"
        }

        return ServerAddress.parse(url, true)
    }

    override fun send() {
        try {
            setHMACHeader(HMACHeader(hmac, appContext.packageName, get(named("udid"))))
            super.send()
        } catch (e: MalformedURLException) {
            Logger.e("Error sending report to console", e)
        }
    }
}
