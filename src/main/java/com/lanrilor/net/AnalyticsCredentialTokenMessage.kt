/*
 * Fetches a JWT-type token for this device from the device-services endpoint with an HMAC-signed
 * HTTP GET, and keeps the "Token" field of the JSON reply in token. send() builds the HMAC header
 * from the SDK data model's secret, the app package name and the injected udid, then hands off to
 * the base send. The base class takes the host and path from getServerAddress() and passes the
 * reply body to onResponse().
 */
package com.lanrilor.net

import android.content.Context
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import java.net.HttpURLConnection
import java.net.MalformedURLException
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import org.koin.core.qualifier.named

internal open class AnalyticsCredentialTokenMessage : HttpGetMessage("") , KoinComponent {
    open var token: String? = null
    private val udid: String by inject(named("udid"))
    /**
     * Reading udid here resolves the injected value when the object is built, so the device path
     * is fixed from construction on.
     */
    private val appPath = "/DeviceServices/Devices/$udid/Token?TokenType=Jwt"
    private var hostname = get<SDKDataModel>().serverUrl

    companion object {
        const val TAG = "AnalyticsCredentialToken"
    }

    override fun getServerAddress(): ServerAddress {
        if(!hostname.startsWith("http") && !hostname.startsWith("https")) {
            hostname = "https://$hostname"
        }
        return ServerAddress.parse(hostname, true).apply { setAppPath(this@AnalyticsCredentialTokenMessage.appPath) }
    }

    override fun onResponse(bytes: ByteArray) {
        // On any non-200 status the reply is only logged, and token keeps whatever value it had
        // before.
        if (responseStatusCode != HttpURLConnection.HTTP_OK) {
            AppLogger.warnWithTag(TAG,"Error fetching analytics refresh token. HTTP Response Statuscode: $responseStatusCode")
            return
        }

        try {
            // optString gives an empty string when the key is missing, so token becomes "" rather
            // than null.
            token = JSONObject(String(bytes, charset = Charsets.UTF_8)).optString("Token")
            AppLogger.debugWithTag(TAG, "Response : ${if (token.isNullOrEmpty()) "empty token" else "token received"}")

        } catch (e: JSONException) {
            // A malformed body also leaves token unchanged.
            AppLogger.errorWithTagAndThrowable(TAG,"Invalid credential token response received", e)
        }
    }

    @Throws(MalformedURLException::class)
    override fun send() {
        val groupId = get<SDKDataModel>().getHmacSecret()
        val bundleId = get<Context>().packageName
        // Fails with IllegalArgumentException before the header is set or anything is sent.
        require(!hostname.isNullOrBlank()) { "Hostname cannot be empty" }

        setHMACHeader(HMACHeader(groupId, bundleId, udid))

        // The HMAC header must be in place before the base send runs.
        super.send()
    }
}
