/*
 * Contract for HTTPS pinning configuration: per-host trust manager creation, clearing, enable
 * state and host.
 */
package com.lanrilor.certpinning

import javax.net.ssl.TrustManager

/**
 * Settings for HTTPS pinning support.
 */
interface PinningSettings {
    fun createTrustManager(host: String, specs: TrustSpecs): TrustManager?
    fun clear()

    var isEnabled: Boolean

    val flag: Boolean?
    val override: Boolean?

    val isActive: Boolean
    val host: String
}
