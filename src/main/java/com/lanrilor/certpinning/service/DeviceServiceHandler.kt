/*
 * Asks the device service for the trust service's address, records it as the state's current host
 * and hands over to the next step. Whenever the lookup fails or yields nothing, the chain stops
 * with state.isRefreshing, so an earlier auto-discovery success still counts.
 */
package com.lanrilor.certpinning.service

import android.text.TextUtils
import com.lanrilor.certpinning.PinningState
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import java.net.MalformedURLException

class DeviceServiceHandler(next: TrustCheckStep?) : TrustCheckStep(next) {

    private fun createTrustServiceMessage(state: PinningState): TrustServiceDSMessage {
        // Only reached after check has already returned for a null serviceUri.
        val serviceUri = state.serviceUri!!
        return KoinJavaComponent.get(TrustServiceDSMessage::class.java, parameters = { parametersOf(serviceUri.url) })
    }

    /**
     * When state.serviceUri is null, the result depends only on whether auto discovery already refreshed pins.
     */
    override fun check(state: PinningState): Boolean {
        if (state.serviceUri == null) {
            return state.isRefreshing
        }
        val trustServiceMessage = createTrustServiceMessage(state)

        try {
            trustServiceMessage.send()
            if (trustServiceMessage.isSuccess) {
                val trustServiceHost = trustServiceMessage.uri
                // A literal "null" in any letter case is treated like an empty address.
                if (TextUtils.isEmpty(trustServiceHost) || trustServiceHost.equals("null", true)) {
                    return state.isRefreshing
                }

                // TrustServiceHandler reads currentHost as the trust service URL.
                state.currentHost = trustServiceHost
                return next.check(state)
            } else {
                return state.isRefreshing
            }
        } catch (e: MalformedURLException) {
            throw RuntimeException(e)
        }
    }
}
