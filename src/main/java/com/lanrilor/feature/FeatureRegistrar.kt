package com.lanrilor.feature

/**
 * Portion of the [FeatureRegistry] to register Feature instance into the registry.
 */
interface FeatureRegistrar {
  /**
   * Modules that implement this provider are called into separately to register features
   * such that the [FeatureRegistry] does not have to know about the features.
   */
  fun registerFeatures(registry: FeatureRegistry)
}
