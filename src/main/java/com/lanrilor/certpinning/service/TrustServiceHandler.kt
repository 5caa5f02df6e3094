/*
 * Requests pins for the given host from the trust service address held in state.currentHost and
 * stores the first entry under PinSource.AUTODISCOVERY. It ends the auto-discovery chain without
 * delegating: a failed store falls back to state.isRefreshing.
 */
package com.lanrilor.certpinning.service

import android.util.Log
import com.lanrilor.certpinning.PinningState
import com.lanrilor.storage.entity.PinSource
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import java.net.HttpURLConnection
import java.net.MalformedURLException

class TrustServiceHandler(
    private val host: String,
    next: TrustCheckStep?
) : TrustCheckStep(next) {

    private fun createTsMessage(host: String, state: PinningState): TSPinnedPublicKeyMessage =
        KoinJavaComponent.get(TSPinnedPublicKeyMessage::class.java, parameters = {
            parametersOf(state.currentHost, host)
        })

    override fun check(state: PinningState): Boolean {
        var result = false
        try {
            val trustServiceMessage = createTsMessage(host, state)
            trustServiceMessage.send()

            if (trustServiceMessage.responseStatusCode == HttpURLConnection.HTTP_OK
                && trustServiceMessage.response != null
            ) {
                val payload = trustServiceMessage.response?.entries?.firstOrNull()
                result = state.persist(host, payload, PinSource.AUTODISCOVERY)
            }
        } catch (e: MalformedURLException) {
            // Unlike the other steps, a malformed URL is only logged, and the result falls back to
            // isRefreshing.
            Log.e("TSHandler", "handle: invalid TS url", e)
        }

        if (!result) {
            return state.isRefreshing
        }

        return result
    }
}
