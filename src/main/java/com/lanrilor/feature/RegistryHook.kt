package com.lanrilor.feature

/**
 * Hook called once a registry has been set up; it does nothing.
 */
object RegistryHook {

  fun onRegistryAttached(registry: FeatureRegistry?) {
  }
}
