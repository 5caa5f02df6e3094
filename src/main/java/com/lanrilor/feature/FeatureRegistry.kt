package com.lanrilor.feature

import com.lanrilor.feature.stability.FeatureExtension

/**
 * Registry of features available to the system.
 *
 * Used to register features, update configuration for the features, and determine if the
 * feature is enabled.
 *
 * NOTE: There is no locking *in* the registry -- consumers must ensure that access
 * happens in a safe threaded context.
 */
class FeatureRegistry(
  private val featureStorage: FeatureFlags,
  private val stateProvider: FeatureFilter
) {

  private val features = mutableMapOf<String, Feature>()
  private var extension: FeatureExtension? = null

  /**
   * A feature with an existing id replaces the earlier one, and its state is computed at once.
   */
  fun register(feature: Feature) {
    features[feature.id] = feature
    refreshState(feature.id)
  }

  fun dispose() {
    extension?.removeListener(extensionCallback)
    RegistryHook.onRegistryAttached(this)
  }

  /**
   * An unknown id yields UNAVAILABLE without being stored.
   */
  fun refreshState(featureId: String): FeatureState {
    val feature = features[featureId]
    return if (feature != null) {
      // isExpired is true while expireTime lies in the future, so the cached state is kept until
      // then.
      if (isExpired(feature.state)) {
        // The current state has not passed its expire time yet, keep using it
        feature.state
      } else {
        val builder = feature.defaultState.toBuilder()
        stateCalculator.apply(builder, feature)
        val value = builder.build()
        feature.setState(value)
        value
      }
    } else {
      FeatureState(StateValue.UNAVAILABLE)
    }
  }

  fun getFeatures(): List<Feature> {
    return features.values.toList()
  }

  fun isFeatureEnabled(featureId: String): Boolean {
    return refreshState(featureId).isEnabled
  }

  /**
   * Setting the extension recomputes every registered feature so its filter takes effect.
   */
  fun setExtension(extension: FeatureExtension) {
    this.extension = extension
    extension.setConfigChangeListener(extensionCallback)
    extensionCallback.refreshAll()
  }

  /**
   * Update the STATE of the feature for the device. Return true if the feature state
   * value matches the enabled value; false if the feature state is not equal
   * to the new enabled value OR the local enablement change is not allowed.
   */
  fun setFeatureEnabled(featureId: String, enabled: Boolean): Boolean {
    val feature = features[featureId]
    // Unknown features and those without local enablement allowed are never written to storage.
    return if (feature != null && feature.isLocalEnablementAllowed) {
      featureStorage.setFlag(featureId, enabled)
      val state = refreshState(featureId)
      return (enabled && state.value == StateValue.ENABLED) ||
          (!enabled && state.value != StateValue.ENABLED)
    } else {
      false
    }
  }

  private fun isExpired(state: FeatureState): Boolean {
    return state.expireTime > Clock.INSTANCE.now()
  }

  // Plug the local app overrides in with the process standard feature state algorithm
  private val stateCalculator = object : FeatureFilter {
    override fun apply(builder: FeatureState.Builder, feature: Feature) {
      if (builder.value == StateValue.UNAVAILABLE) {
        // A previous state owner declared this feature to not be available...
        return
      }
      stateProvider.apply(builder, feature)
      if (builder.value == StateValue.UNAVAILABLE) {
        // After the built-in filters, it might have become unavailable...
        return
      }
      extension?.applyFeature(builder, feature)
      if (builder.value == StateValue.UNAVAILABLE) {
        // After the extension filter, it might have become unavailable...
        return
      }
      // Only an explicitly stored override replaces the value; otherwise the filtered result
      // stands.
      if (!featureStorage.contains(feature.id)) {
        // Don't override the value if not explicitly overridden...
        return
      }
      builder.value = if (featureStorage.getFlag(feature.id, feature.defaultState.isEnabled)) {
        StateValue.ENABLED
      } else {
        StateValue.DISABLED
      }
    }
  }

  private val extensionCallback = object : FeatureExtension.Listener {
    override fun refreshAll() {
      getFeatures().forEach { refreshState(it.id) }
    }
  }

}
