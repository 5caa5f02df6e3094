package com.lanrilor.feature

/**
 * Handed to a feature's local enablement listener, which answers a requested toggle through it.
 */
interface FeatureCallback {
    fun confirm()
    fun revert()
}
