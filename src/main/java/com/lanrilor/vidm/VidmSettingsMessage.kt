package com.lanrilor.vidm

import android.content.Context
import androidx.annotation.Keep
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.net.HttpGetMessage
import com.lanrilor.net.ServerAddress
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.util.AppLogger
import com.lanrilor.util.Base64Encoder
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.net.MalformedURLException
import org.koin.core.KoinComponent
import org.koin.core.parameter.parametersOf

/**
 * An [HttpGetMessage] subclass used for communicating with the VIDM settings endpoint
 * to retrieve Identity Manager (VIDM) server settings associated with the device.
 *
 * This message sends an HTTP GET request to the configured host, constructs a
 * signed [HMACHeader], and processes the server response to extract VIDM-related settings.
 *
 * ### Purpose:
 * - Fetches VIDM configuration from the server.
 * - Determines whether VIDM is configured for the device/app.
 * - Provides the VIDM server URL if available.
 *
 * ### Response handling:
 * - **200 OK** → Settings are returned and stored in [responseBody].
 * - **204 No Content** → No VIDM settings available; [responseBody] is set to empty.
 * - **Other codes** → Ignored (no processing).
 *
 * @property awHost Base URL of the device management server.
 * @property hmacKey Byte array containing HMAC signing key/token.
 * @property context Android [Context], used for retrieving device identity.
 */
open class VidmSettingsMessage(
    awhost: String,
    hmac: ByteArray,
    context: Context
) : HttpGetMessage("") {

    /**
     * Server base host URL.
     */
    private val awHost = awhost

    /**
     * HMAC signing key used to authenticate requests.
     */
    private val hmacKey = hmac

    /**
     * Application context used for retrieving device identity and package info.
     */
    private val context = context

    /**
     * API endpoint path for VIDM settings retrieval.
     */
    private val endpointPath = "/deviceservices/VIdmConfigDetailsEndpoint"

    /**
     * Raw JSON response body received from the server.
     */
    open var responseBody: String? = null

    /**
     * Flag indicating whether a response has been received from the server.
     */
    open var responseReceived: Boolean = false

    /**
     * @return Content type for this request. Always returns "application/json".
     */
    override fun getContentType(): String {
        return "application/json"
    }

    /**
     * Builds the [ServerAddress] object representing the VIDM settings endpoint,
     * including the device identifier as a query parameter.
     *
     * @return [ServerAddress] pointing to the VIDM settings API endpoint.
     */
    override fun getServerAddress(): ServerAddress {
        // The device UID is resolved on every call, so the query always carries the current
        // identity rather than one captured at construction.
        val deviceId = LanriLorDevice.getAwDeviceUid(context)
        return ServerAddress.parse(
                    "$awHost$endpointPath?id=$deviceId&devicetype=5",
                    true
        )
    }

    /**
     * Handles server responses for VIDM settings requests.
     *
     * - Reads [responseBystream] as text when status code is 200.
     * - Logs a message if no settings are received.
     * - Stores response in [responseBody].
     * - Marks [responseReceived] as `true` for status codes 200 and 204.
     *
     * @param responseBystream Raw byte stream returned by the server, or null.
     */
    override fun onResponse(responseBystream: ByteArray?) {
        AppLogger.debug(TAG, "Response code: $responseStatusCode")

        when (responseStatusCode) {
            200 -> {

                // A 200 with an empty or null body leaves responseBody null but still sets
                // responseReceived, which the fetcher then reads as no settings, as a 204.
                if (responseBystream != null && responseBystream.isNotEmpty()) {
                    AppLogger.debug(TAG, "Response : ${String(responseBystream)}")
                    responseBody = String(responseBystream)
                } else {
                    AppLogger.warn(TAG, "Vidm settings not received from endpoint")
                    responseBody = null
                }
            }

            // An empty body here marks a valid "no settings" answer, distinct from the null left
            // by an empty 200.
            204 -> {
                responseBody = ""
            }

            else -> return
        }
        responseReceived = true
    }

    /**
     * Sends the HTTP message to the VIDM settings endpoint.
     *
     * Prepares and attaches [HMACHeader] containing:
     * - The HMAC key byte array
     * - App's package name
     * - Device UID
     *
     * Catches [MalformedURLException] and logs errors if sending fails.
     */
    override fun send() {
        try {
            // The header must be attached before super.send(), since the base send builds the
            // request from it.
            setHMACHeader(
                HMACHeader.Builder().apply {
                    setBody(hmacKey)
                    setGroupId(context.packageName)
                    setDeviceUid(LanriLorDevice.getAwDeviceUid(context))
                }.build()
            )
              // execute base HttpGetMessage.send()
            super.send()
        } catch (e: MalformedURLException) {
            // Only MalformedURLException is caught; other failures from the base send propagate to
            // the caller.
            AppLogger.errorThrowable("Error sending report to console", e)
        }
    }

    /**
     * Fetches VIDM settings from the backend and passes them to a callback.
     *
     * Implements [KoinComponent] to resolve the [VidmSettingsMessage] instance.
     */
    open class VidmSettingsFetcher : KoinComponent {

        open fun fetchSettings(
            sdkDataModel: SDKDataModel,
            callback: (VidmSettingsResponse, Boolean) -> Unit
       ) {
            val hmacKey = sdkDataModel.getHmacKey()
            val awHost = sdkDataModel.getServerUrl()

            // Without an HMAC key no request is made and the callback receives defaults with
            // false.
            if (!Base64Encoder.isEmptyBytes(hmacKey)) {
                AppLogger.debug(TAG, "Start fetching VIDM setting")
                // Only host and key are passed as parameters; the Context argument is left for
                // Koin to supply.
                val vidmSettingsMessage: VidmSettingsMessage =
                    getKoin().get<VidmSettingsMessage>
                    { parametersOf(awHost,hmacKey) }

                vidmSettingsMessage.send()

                // send() is expected to complete synchronously, so responseReceived is read
                // straight after it.
                if (vidmSettingsMessage.responseReceived) {
                    val vidmResp: VidmSettingsResponse = Gson().fromJson(
                        vidmSettingsMessage.responseBody,
                        VidmSettingsResponse::class.java
                    ) ?: VidmSettingsResponse()
                    // Returning here keeps the callback to exactly one invocation per fetch.
                    callback(vidmResp, true)
                    return
                }
            }
            callback(VidmSettingsResponse(), false)
        }
    }

    @Keep
    data class VidmSettingsResponse(
        @SerializedName("VIdmServerUrl")
        val vidmServerUrl: String = "",

        @SerializedName("IsVidmConfigured")
        val isVidmConfigured: Boolean = false,

        @SerializedName("GreenBoxServerUrl")
        val greenBoxServerURL: String = "",

        @SerializedName("IsGreenBoxCatalogEnabled")
        val isGreenBoxCatalogEnabled: Boolean = false
    )

    /**
     * Companion object containing constant identifiers
     */
    companion object {
        private const val TAG = "VidmSettingsMessage"
    }
}
