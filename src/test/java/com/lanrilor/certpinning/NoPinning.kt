package com.lanrilor.certpinning

/** Pinning off for tests against a stand-in: the platform's trust, which trusts the stand-in. */
object NoPinning : PinningSettings {
    /**
     * A null trust manager for every host, so no pinning check is made.
     */
    override fun createTrustManager(host: String, specs: TrustSpecs) = null
    override fun clear() {}
    override var isEnabled = false
    override val flag: Boolean? = null
    override val override: Boolean? = null
    override val isActive = false
    override val host = ""
}
