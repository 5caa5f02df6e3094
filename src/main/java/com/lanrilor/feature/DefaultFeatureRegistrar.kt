package com.lanrilor.feature

/**
 * Open so subclasses can call super and add their own features.
 */
open class DefaultFeatureRegistrar : FeatureRegistrar {
  /**
   * Registers no features by default.
   */
  override fun registerFeatures(registry: FeatureRegistry) {
  }
}
