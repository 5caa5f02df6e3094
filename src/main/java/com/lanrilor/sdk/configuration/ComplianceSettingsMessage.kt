/*
 * Fetches compliance settings JSON with an HMAC-signed GET request and hands the result to a
 * callback. ComplianceFetcher first returns the copy kept in secure preferences, unless a reload
 * is forced or the SDK is idle. Otherwise it builds a message through Koin and runs it through
 * CoroutineLauncher. The message's send signs the request and sets If-None-Match from the ETag
 * cache. The response handlers record whether the server answered and what it returned, and the
 * fetcher reads those two fields afterward to choose the value it passes on.
 */
package com.lanrilor.sdk.configuration

import android.content.Context
import app.taskqueue.CoroutineLauncher
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.ETagCache
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.context.SDKContext
import com.lanrilor.sdk.context.SdkDataStore
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ArrayUtils
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.parameter.parametersOf
import java.net.HttpURLConnection
import java.net.MalformedURLException

internal class ComplianceSettingsMessage(private val url: String, private val hmac: ByteArray, private val context: Context) : HttpGetMessage("") {
    /**
     * Only the 200, 204 and 304 handlers set this; any other status leaves it false, which the
     * fetcher treats as a failure.
     */
    private var responded = false
    /**
     * Null means nothing new arrived (a 304, or a 200 with an empty body); an empty string means
     * the server sent 204.
     */
    private var complianceSettings: String? = null

    fun getComplianceSettings(): String? {
        return complianceSettings
    }

    fun hasResponded():Boolean {
        return responded
    }

    override fun getContentType(): String? {
        return "application/json"
    }

    override fun getServerAddress(): ServerAddress {
        return ServerAddress.parse(url, true)
    }

    override fun handleNotModifiedResponse(connection: HttpURLConnection) {
        AppLogger.w("ComplianceSettingsMessage", "Compliance settings not modified")
        complianceSettings = null
        responded = true
    }

    override fun onResponse(bytes: ByteArray?) {
        AppLogger.debug("ComplianceSettingsMessage", "Response code: $responseStatusCode")
        when (responseStatusCode) {
            HttpURLConnection.HTTP_OK -> {
                if (bytes != null && bytes.isNotEmpty()) {
                    AppLogger.debug("ComplianceSettingsMessage", "Response : ${String(bytes)}")
                    complianceSettings = String(bytes)
                } else {
                    AppLogger.error("ComplianceSettingsMessage", "Compliance not received from endpoint")
                    complianceSettings = null
                }
                responded = true
            }
            HttpURLConnection.HTTP_NO_CONTENT -> {
                // This is an empty string rather than null, so the fetcher passes it on instead of
                // falling back to the stored copy.
                complianceSettings = ""
                responded = true
            }
        }
    }

    override fun send() {
        try {
            val builder = HMACHeader.Builder()
            builder.setBody(hmac)
            builder.setGroupId(context.packageName)
            builder.setDeviceUid(LanriLorDevice.getAwDeviceUid(context))
            // Sends the cached ETag for this address so that an unchanged document can come back
            // as 304.
            builder.setIfNoneMatch(ETagCache.getEtag(serverAddress.toString()))

            setHMACHeader(builder.build())
            super.send()
        } catch (e: MalformedURLException) {
            AppLogger.errorThrowable("Error sending report to console", e)
        }
    }

    internal class ComplianceFetcher: KoinComponent {
        fun fetch(forceReload: Boolean, callback: (String, Boolean) -> Unit) {
            AppLogger.debug("ComplianceSettingsMessage", " Start Fetching compliance setting")
            val context: SDKContext = get()
            val dataModel: SdkDataStore = get<SDKDataModel>()
            val settingsPreferences = context.getSdkSecurePreferences() // where the compliance helper keeps the stored copy
            // In the IDLE state the stored copy is ignored, so a network fetch always follows.
            val complianceSettings = if (context.getState() == SDKContext.State.IDLE) {
                ""
            } else {
                settingsPreferences.getString("complianceSettings", "")
            }
            // A stored copy is reused, with the flag false and no network call, unless forceReload
            // is set.
            if (!complianceSettings.isNullOrBlank() && !forceReload) {
                AppLogger.debug("ComplianceSettingsMessage", "Compliance settings already present")
                callback.invoke(complianceSettings, false)
                return
            }

            val source = context.getConfiguration().getBundle("OnDeviceCompliancePolicies")
            val endpoint = source.getString("SdkComplianceDeliveryEndpoint", "")
            val hmacKey = dataModel.getHmacKey()
            // No request is made without both an endpoint from the OnDeviceCompliancePolicies
            // bundle and an HMAC key.
            if(endpoint.isNullOrBlank() || ArrayUtils.isEmpty(hmacKey)) {
                callback.invoke("Dummy failure payload", false)
                return
            }
            val message = get<ComplianceSettingsMessage> { parametersOf(endpoint, hmacKey) }
            CoroutineLauncher.execute({ message.also { message ->
                var settings: String? = complianceSettings
                // A 304 gives responded true with null settings, so the stored copy is kept and
                // reported with true. A 204 passes an empty string. No response at all gives the
                // failure payload with false.
                if(!message.hasResponded() || message.getComplianceSettings() != null) {
                    settings = message.getComplianceSettings() ?: "Dummy failure payload"
                }
                // The flag tells whether the server answered, not whether the settings changed.
                callback.invoke(settings!!, message.hasResponded())
            } }, {
                // catch exception
                callback.invoke("Dummy failure payload", false)
            },
             {
                AppLogger.debug("ComplianceSettingsMessage", "Compliance fetch initiated on endpoint: $endpoint")
                // The block above reads the state this send leaves on the message.
                message.send()
            })
        }
    }
}
