package cache

import app.feature.model.FeaturesConfigHolder

/**
 * Cache of feature configs by source id.
 */
interface RemoteCacheRepository {
    fun put(sourceID: String, initialConfig: FeaturesConfigHolder)
    /**
     * A null return means there is no config for that id, and callers must handle it.
     */
    operator fun get(sourceID: String): FeaturesConfigHolder?
}
