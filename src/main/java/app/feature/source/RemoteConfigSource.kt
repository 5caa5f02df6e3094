package app.feature.source

import app.feature.model.FeaturesConfigHolder

/**
 * Source of feature state configs, known by its [tag]; listeners get each config it loads.
 */
interface RemoteConfigSource {
    val tag: String
    fun addListener(listener: ConfigListener?)
    /**
     * Results reach listeners through onConfigChanged, not through a return value.
     */
    fun refreshConfig()

    interface ConfigListener {
        fun onConfigChanged(newConfigHolder: FeaturesConfigHolder)
    }
}
