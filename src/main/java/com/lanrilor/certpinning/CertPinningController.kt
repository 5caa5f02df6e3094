/*
 * Exposes pinning settings by reading a PinningState and a PinningTrustService, and delegates
 * trust manager creation to TrustManagerProvider.
 */
package com.lanrilor.certpinning

import com.lanrilor.certpinning.repository.CertPinRepository
import com.lanrilor.certpinning.service.PinningTrustService
import com.lanrilor.util.AppLogger
import org.koin.java.KoinJavaComponent
import javax.net.ssl.TrustManager

open class CertPinningController(
    private val state: PinningState,
    private val trustService: PinningTrustService
) : PinningSettings {
    /**
     * Reads true when the repository holds any entries for the current host; writing stores the
     * value in the state's failure flag, not in the repository.
     */
    override var isEnabled: Boolean
        get() = KoinJavaComponent.get(CertPinRepository::class.java).findHosts(host).isNotEmpty()
        set(enabled) {
            state.isCertPinningFailed = enabled
        }

    override val override: Boolean?
        get() = trustService.fetchFromDs()

    override fun clear() {
        state.reset()
    }

    @get:Synchronized
    override val isActive: Boolean
        get() = state.isCertPinningFailed

    override val host: String
        get() {
            AppLogger.debug("CertPinning", "getConsoleHost() called")
            // Throws NullPointerException when the state has no service URI.
            return state.serviceUri!!.host
        }

    override val flag: Boolean?
        get() = trustService.fetchFromAD()

    override fun createTrustManager(host: String, trustSpecs: TrustSpecs): TrustManager? {
        return TrustManagerProvider.createTrustManager(host, trustSpecs)
    }
}
