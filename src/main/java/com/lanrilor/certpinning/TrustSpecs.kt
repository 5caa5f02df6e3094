/*
 * Sealed hierarchy describing how a host is trusted: where trust comes from, whether only the leaf
 * or the whole chain is checked, and strictness. TrustManagerProvider switches on source to build
 * the manager.
 */
package com.lanrilor.certpinning

import org.koin.java.KoinJavaComponent
import org.koin.core.KoinComponent

/**
 * HTTPS trust specification(s): source, depth, strictness etc.
 */
sealed class TrustSpecs(val source: Source?,
                        val depth: Depth?,
                        val isStrict: Boolean) : KoinComponent {

    open class PinTrustSpecs(depth: Depth, strict: Boolean) : TrustSpecs(Source.PIN, depth, strict)
    open class AssetTrustSpecs(val assetId: String, depth: Depth, strict: Boolean) : TrustSpecs(Source.LOCAL_ASSET, depth, strict)
    open class AssetsTrustSpecs(val assets: PinMatcher, depth: Depth, strict: Boolean) : TrustSpecs(Source.LOCAL_ASSET, depth, strict)

    /**
     * Source and depth are null here, so these specs must not reach TrustManagerProvider, whose !!
     * would throw.
     */
    open class CustomTrustSpecs protected constructor() : TrustSpecs(null, null, false) {
        var name: String? = null
            private set
        var alias: String? = null
            private set
    }

    object PinLeafTrustSpecs : PinTrustSpecs(Depth.LEAF, false)
    /**
     * SYSTEM source, for which TrustManagerProvider returns null.
     */
    object SystemChainTrustSpecs : TrustSpecs(Source.SYSTEM, Depth.CHAIN, false)
    /**
     * Matches the leaf against the PinnedKeyAssets instance obtained via KoinJavaComponent.get.
     */
    object DefaultAssetTrustSpecs : AssetsTrustSpecs(KoinJavaComponent.get(PinnedKeyAssets::class.java), Depth.LEAF, false)
    /**
     * Strict chain check against the named certificate asset.
     */
    object AwRootTrustSpecs : AssetTrustSpecs("AWTrustServiceRoot.cer", Depth.CHAIN, true)

    enum class Source {
        SYSTEM, PIN, LOCAL_ASSET
    }

    enum class Depth {
        LEAF, CHAIN
    }
}
