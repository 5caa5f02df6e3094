/*
 * Pairs a cached feature config with the clock time it was stored.
 */
package cache

import app.feature.model.FeaturesConfigHolder

data class SourceCacheData @JvmOverloads constructor(
        val fetchTime: Long,
        val featuresConfigHolder: FeaturesConfigHolder,
)
