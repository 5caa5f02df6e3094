/*
 * Fetches pins from the device service, signing the request with an HMAC header built from the
 * app's HMAC bytes, package name and device id. As the last step of its chain it never delegates:
 * a 200 with pins returns what the state's update reports, a 304 counts as success with nothing
 * changed, and any other outcome returns false.
 */
package com.lanrilor.certpinning.service

import android.content.Context
import com.lanrilor.certpinning.PinningState
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.net.HMACHeader
import com.lanrilor.util.AppLogger
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import java.net.HttpURLConnection
import java.net.MalformedURLException

class DSPinnedPublicKeyHandler(
    private val context: Context,
    private val hmac: ByteArray
) : TrustCheckStep(null) {

    private fun createDsMessage(host: String, header: HMACHeader): DSPinnedPublicKeyMessage =
        KoinJavaComponent.get(DSPinnedPublicKeyMessage::class.java, parameters = { parametersOf(host, header) })

    override fun check(state: PinningState): Boolean {
        // Without a service URL no request is made.
        val host = state.serviceUri?.url
            ?: return false

        val hmacHeader = HMACHeader.Builder()
            .setBody(hmac)
            .setGroupId(context.packageName)
            .setDeviceUid(LanriLorDevice.getAwDeviceUid(context))
            .build()

        val dsMessage = createDsMessage(host, hmacHeader)

        try {
            dsMessage.send()
            when (dsMessage.responseStatusCode) {
                HttpURLConnection.HTTP_OK -> {
                    val pins = dsMessage.pins
                    // A 200 with no parsed pins leaves the when block and ends in false.
                    if (pins != null) {
                        return state.updateFromResponse(pins)
                    }
                }
                HttpURLConnection.HTTP_NOT_MODIFIED -> {
                    AppLogger.debug("CertPinning", "DS cert pinning no changes to detected response 304")
                    return true
                }
                else ->
                    AppLogger.debug("CertPinning", "fetch From DS HTTP status code: " + dsMessage.responseStatusCode)
            }
        } catch (e: MalformedURLException) {
            // Malformed URLs escape as unchecked exceptions.
            throw RuntimeException(e)
        }

        return false
    }
}
