/*
 * Resolves each feature's state from remote configs cached under the source's tag. applyFeature
 * reads the cache only once something is stored; on an empty cache it asks the source to refresh
 * and leaves the builder untouched. When the source delivers a new holder, applyConfig caches it
 * and tells the registered listener to refresh all features, which re-enters applyFeature with
 * data present. Pushed configs reach the cache only after setConfigChangeListener has attached the
 * source listener.
 */
package app.feature.state

import com.lanrilor.feature.Feature
import com.lanrilor.feature.FeatureState
import com.lanrilor.feature.StateValue
import com.lanrilor.feature.stability.FeatureExtension
import app.feature.model.FeaturesConfigHolder
import app.feature.model.StateValueConfig
import criteria.CriteriaMatcher
import criteria.CriteriaRegistry
import criteria.TimeCriteria
import cache.RemoteCacheRepository
import cache.SourceCache
import app.feature.source.RemoteConfigSource
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Feature State Config Manager.
 *
 * 1. Read feature state configs, cached per source key
 *    - Data Source from [RemoteConfigSource]
 *
 * 2. Criteria Matching Check
 *    - Criteria support from [CriteriaMatcher]
 *
 */

class StateConfigManager(private val stateSource: RemoteConfigSource,
                         private val remoteCacheRepo: RemoteCacheRepository = SourceCache,
                         private val criteriaRepository: CriteriaMatcher = CriteriaRegistry): FeatureExtension {
    private var configChangeListener: FeatureExtension.Listener? = null
    // Applies the first config whose criteria match
    fun applyStateConfigList(stateConfigList: List<StateValueConfig>, stateBuilder: FeatureState.Builder) {
        // Only the first matching entry is applied, because the loop returns after it; if nothing
        // matches, the builder keeps its prior expiry, properties and value.
        stateConfigList.forEach {
            if (criteriaRepository.matches(it.criterion)) {
                // The rm.time criterion holds JSON text decoded for its to_date; when the key is
                // absent, the current expiry is kept.
                stateBuilder.expireTime = getStateExpire(it.criterion["rm.time"] ?: null, stateBuilder)
                if (it.properties != null) {
                    stateBuilder.putProperties(it.properties)
                }
                // Any other string, including a different case such as "enabled", falls to
                // UNAVAILABLE.
                stateBuilder.value = when (it.state) {
                    "ENABLED" -> StateValue.ENABLED
                    "DISABLED" -> StateValue.DISABLED
                    "UNAVAILABLE" -> StateValue.UNAVAILABLE
                    else -> StateValue.UNAVAILABLE
                }
                return
            }
        }
    }

    // Compute state expire timeout
    private fun getStateExpire(rmTime: String?, stateBuilder: FeatureState.Builder): Long {
        if(rmTime == null) {
            return stateBuilder.expireTime
        }
        // Malformed JSON or a null to_date falls back to the builder's existing expiry instead of
        // aborting the apply.
        return try {
            Json.decodeFromString<TimeCriteria.TimeDescriptor>(rmTime).to_date
                ?: stateBuilder.expireTime
        } catch (e: Exception) {
            stateBuilder.expireTime
        }
    }

    /**
     * Shares this instance's lock with applyConfig, so the empty check and the cache write never
     * interleave.
     */
    @Synchronized
    private fun requestRefreshIfEmpty(): Boolean {
        if (remoteCacheRepo[stateSource.tag] == null) {
            stateSource.refreshConfig()
            return true
        }
        return false
    }

    @Synchronized
    private fun applyConfig(holder: FeaturesConfigHolder) {
        remoteCacheRepo.put(stateSource.tag, holder)
        configChangeListener?.refreshAll()
    }

    override fun applyFeature(builder: FeatureState.Builder, feature: Feature) {
        // True means a refresh was only just requested, so nothing is applied now; the later
        // applyConfig refresh reapplies this feature.
        if (!requestRefreshIfEmpty()) {
            findStateConfigs(feature.id)?.let { applyStateConfigList(it, builder) }
        }
    }

    private fun findStateConfigs(featureId: String): List<StateValueConfig>? {
        return remoteCacheRepo[stateSource.tag]?.features?.get(featureId)
    }

    // Set the config changing listener and request a refresh if nothing is cached yet
    override fun setConfigChangeListener(configChangeListener: FeatureExtension.Listener) {
        this.configChangeListener = configChangeListener
        // Each call adds another source listener, so repeated calls deliver each change several
        // times.
        stateSource.addListener(object : RemoteConfigSource.ConfigListener {
            override fun onConfigChanged(newConfigHolder: FeaturesConfigHolder) {
                applyConfig(newConfigHolder)
            }
        })
        requestRefreshIfEmpty()
    }

    override fun removeListener(listener: FeatureExtension.Listener) {
        // A listener other than the current one is ignored.
        if (configChangeListener == listener) {
            configChangeListener = null
        }
    }

}
