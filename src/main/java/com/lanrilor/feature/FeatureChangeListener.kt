/*
 * Logs every reported feature state change as a warning and adds a second message when the feature
 * is enable_x86_fips.
 */
package com.lanrilor.feature

import com.lanrilor.util.AppLogger

class FeatureChangeListener {
    fun onStateChange(featureId: String, stateValue: StateValue) {
        AppLogger.warnWithTag("FeatureChangeListener", "$featureId state changed, ${stateValue.name}")
        when (featureId) {
            "enable_x86_fips" -> AppLogger.warnWithTag("FeatureChangeListener", "Toggled x86 FIPS mode successfully")
            else -> return
        }
    }

}
