/*
 * Extends the empty default registrar with one registered feature and provides a factory that
 * builds Feature instances, by default on the GA channel and starting ENABLED.
 */
package com.lanrilor.feature

open class CoreFeatureRegistrar : DefaultFeatureRegistrar() {
  override fun registerFeatures(registry: FeatureRegistry) {

    // Runs the parent registrations before adding this class's own feature.
    super.registerFeatures(registry)

    registry.register(
      createFeature(featureId = "enable_x86_fips", summary = "Enable X86 FIPS")
    )
  }

  /**
   * When allowUserOverride is true, each feature gets a fresh FeatureChangeListener's
   * onStateChange as its state callback; otherwise it gets none.
   */
  fun createFeature(
      featureId: String,
      summary: String,
      defaultState: StateValue = StateValue.ENABLED,
      channel: FeatureChannel = FeatureChannel.GA,
      requiresSuperuser: Boolean = false,
      allowUserOverride: Boolean = true) =
          Feature(
            id = featureId,
            summary = summary,
            channel = channel,
            defaultState = FeatureState.Builder().apply { value = defaultState }.build(),
            stateChangeListener = if (allowUserOverride) FeatureChangeListener()::onStateChange else null,
            allowLocalEnablementChange = requiresSuperuser,
            localEnablementListener = null
          )
}
