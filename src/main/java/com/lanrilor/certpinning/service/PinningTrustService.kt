/*
 * Chooses where to refresh a host's pins: hosts stored as auto-discovered, or equal to the service
 * URI's host, go through the auto-discovery chain, and all others go to the device service. The
 * auto-discovery chain runs the auto-discovery request, then the device-service lookup of the
 * trust service, then the trust service request, all sharing one PinningState.
 */
package com.lanrilor.certpinning.service

import android.content.Context
import com.lanrilor.certpinning.PinningState
import com.lanrilor.certpinning.SSLPinningContext
import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.storage.entity.PinSource
import com.lanrilor.util.AppLogger
import com.lanrilor.util.Base64Encoder
import org.koin.java.KoinJavaComponent

open class PinningTrustService(
    private val context: Context,
    private val state: PinningState
) {
    /**
     * The context must implement SSLPinningContext, or construction throws ClassCastException.
     */
    private val pinningContext: SSLPinningContext = context as SSLPinningContext
    private val repository: CertPinRepository = KoinJavaComponent.get(CertPinRepository::class.java)

    private fun buildAdChain(host: String): TrustCheckStep {
        return ADPinnedPublicKeyHandler(
            host,
            DeviceServiceHandler(
                TrustServiceHandler(host, null)
            )
        )
    }

    private fun buildDsChain(): TrustCheckStep {
        val hmac = pinningContext.appHmac
        return DSPinnedPublicKeyHandler(context, hmac)
    }

    open fun fetchFromAD(host: String? = null): Boolean {
        // Without a host argument the service URI's host is used; with neither, nothing is
        // fetched.
        var host = host
        if (host == null) {
            host = state.serviceUri?.host
            if (host == null) {
                return false
            }
        }

        val result = buildAdChain(host!!).check(state)
        AppLogger.info("SSLPinningTrustService", "fetching from AD pinning result = $result")
        return result
    }

    open fun fetchFromDs(): Boolean {
        // The conditions short-circuit, so no request is sent when there is no service URI or the
        // app HMAC is empty.
        val result = state.serviceUri != null &&
                !Base64Encoder.isEmptyBytes(pinningContext.appHmac) &&
                buildDsChain().check(state)
        AppLogger.info("SSLPinningTrustService", "fetching from DS pinning result = $result")
        return result
    }

    private fun isAutoDiscoveryHost(host: String): Boolean {
        val storedHost = repository.findHost(host)
        val currentUri = state.serviceUri

        val isAdHost = storedHost?.pinSource == PinSource.AUTODISCOVERY

        return isAdHost || host.equals(currentUri?.host, true)
    }

    /**
     * Both fetch results are discarded here.
     */
    open fun fetch(host: String) {
        if (isAutoDiscoveryHost(host)) {
            fetchFromAD(host)
        } else {
            fetchFromDs()
        }
    }
}
