package com.lanrilor.feature

import android.app.Application
import com.lanrilor.sdk.configuration.ConfigSource
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * FeatureModuleGate is used to determine if the feature module is enabled.
 * The value is read from the flags of the application's config source.
 * default value: false
 */
open class FeatureModuleGate : KoinComponent {

    /**
     * With the module enabled the manager is asked with default true, so the default parameter
     * here only applies when the module is disabled.
     */
    open fun isFeatureEnabled(featureId: String, default: Boolean) : Boolean {
        return if (isModuleEnabled()) {
            get<FeatureModuleManager>().isEnabled(featureId, true)
        } else {
            default
        }
    }

    open fun isModuleEnabled(): Boolean {
        // The Application must implement ConfigSource, or this cast throws ClassCastException.
        val configSource = get<Application>() as ConfigSource
        val configFlags = configSource.getFlags()
        // A missing flag or absent flag set both mean disabled.
        return configFlags?.getBooleanOrDefault("isFeaturedModuleEnabled", false) ?: false
    }
}
