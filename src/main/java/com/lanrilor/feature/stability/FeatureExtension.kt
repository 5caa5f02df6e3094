package com.lanrilor.feature.stability

import com.lanrilor.feature.Feature
import com.lanrilor.feature.FeatureState

/**
 * Filter that a registry applies after its own, from a source that can change: the registry's
 * [Listener] is told to recompute its features when it does.
 */
interface FeatureExtension {
    fun applyFeature(builder: FeatureState.Builder, feature: Feature)
    fun setConfigChangeListener(configChangeListener: Listener)
    /**
     * Detaches a listener that was given to setConfigChangeListener.
     */
    fun removeListener(listener: Listener)

    interface Listener {
        fun refreshAll()
    }
}
