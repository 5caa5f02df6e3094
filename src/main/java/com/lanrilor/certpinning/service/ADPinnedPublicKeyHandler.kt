/*
 * Asks the host's auto-discovery endpoint for pinned public keys and stores the first returned
 * entry under PinSource.AUTODISCOVERY. When nothing is stored, whether from a non-200 status,
 * missing pins or a failed persist, control passes to the next step, and that step's answer
 * becomes the result.
 */
package com.lanrilor.certpinning.service

import com.lanrilor.certpinning.PinningState
import com.lanrilor.storage.entity.PinSource
import com.lanrilor.util.AppLogger
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import java.net.HttpURLConnection
import java.net.MalformedURLException

class ADPinnedPublicKeyHandler(
    private val host: String,
    next: TrustCheckStep?
) : TrustCheckStep(next) {

    private fun createAdMessage(host: String): ADPinnedPublicKeyMessage =
        KoinJavaComponent.get(ADPinnedPublicKeyMessage::class.java, parameters = { parametersOf(host) })

    override fun check(state: PinningState): Boolean {
        var result = false
        // Cleared first so that later steps see true only when this request returned pins.
        state.isRefreshing = false
        try {
            val adMessage = createAdMessage(host)
            adMessage.send()
            val httpStatus = adMessage.responseStatusCode

            if (httpStatus == HttpURLConnection.HTTP_OK && adMessage.pins != null) {
                state.isRefreshing = true
                val payload = adMessage.pins?.entries?.firstOrNull()
                result = state.persist(host, payload, PinSource.AUTODISCOVERY)
            } else {
                AppLogger.warn("ADPinnedPublicKeyHandler", "auto discovery was inaccessible, http status=$httpStatus")
            }
        } catch (e: MalformedURLException) {
            // A malformed URL stops the chain with an unchecked exception instead of falling
            // through.
            throw RuntimeException(e)
        }

        if (!result) {
            return next.check(state)
        }

        return result
    }
}
