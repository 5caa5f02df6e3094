/*
 * Stores one feature config per source ID, stamped with the clock's time at put; get hands it back
 * until ttl has passed since that stamp.
 */
package cache

import app.feature.model.FeaturesConfigHolder
import com.lanrilor.feature.Clock
import java.util.HashMap

object SourceCache : RemoteCacheRepository {

    private val sources: MutableMap<String, SourceCacheData?> = HashMap()
    val ttl: Long = 1000 * 30

    override fun put(sourceID: String, initialConfig: FeaturesConfigHolder) {
        sources[sourceID] = SourceCacheData(Clock.INSTANCE.now(), initialConfig)
    }

    override fun get(sourceID: String): FeaturesConfigHolder? {
        return sources[sourceID]?.let { data ->
            // Entries without a positive fetch time never expire; others are served until fetchTime + ttl
            (ttl + data.fetchTime).takeIf { it <= ttl || it > Clock.INSTANCE.now() }?.let {
                sources[sourceID]?.featuresConfigHolder
            }
        }
    }

}
