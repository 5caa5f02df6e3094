/*
 * Builds and queries the feature registry, but only when the config-source gate reports the module
 * enabled. Initialization creates the registry with the given storage and a channel filter and
 * then builds the remote source. It registers core features, then the caller's, and registers the
 * SDK criteria checker. Last, it attaches a StateConfigManager extension, which refreshes every
 * registered feature. isEnabled relies on that initialization whenever the gate is on.
 */
package com.lanrilor.feature

import com.lanrilor.feature.remoteconfig.ConfigProvider
import com.lanrilor.feature.remoteconfig.RemoteFeatureSource
import com.lanrilor.feature.remoteconfig.SDKRemoteConfigProvider
import com.lanrilor.feature.stability.MilestoneStateFilter
import com.lanrilor.feature.validation.SdkPayloadChecker
import com.lanrilor.util.AppLogger
import org.koin.core.KoinComponent
import org.koin.core.get
import cache.SourceCache
import criteria.CriteriaRegistry
import app.feature.state.StateConfigManager

open class FeatureModuleManager : KoinComponent {

    open val stateStore: ConfigProvider = SDKRemoteConfigProvider()
    private val registrar = CoreFeatureRegistrar()

    open var registry: FeatureRegistry? = null
    open var listener: ConfigProvider? = null
    open var source: RemoteFeatureSource? = null
    /**
     * setFlag discards values and contains returns false, so the registry never applies a local
     * override with this default storage.
     */
    open val featureStorage: FeatureFlags = object : FeatureFlags {
        override fun setFlag(id: String, value: Boolean) {}
        override fun getFlag(id: String, defaultVal: Boolean): Boolean = false
        override fun contains(id: String): Boolean = false
    }

    /**
     * @param featureStorage - storage of the local enablement overrides.
     * @param featureChannel - channel used to filter the feature states.
     * @param listener - passed to the remote feature source.
     * @param registrar - acts as a callback for the developer to register additional features.
     */
    open fun initializeFeatureModule(
        featureStorage: FeatureFlags = this.featureStorage,
        featureChannel: FeatureChannel = FeatureChannel.GA,
        listener: ConfigProvider? = null,
        registrar: FeatureRegistrar? = null
    ) {
        // When the gate is off, the method returns before any field is set, so registry stays
        // null.
        if (!get<FeatureModuleGate>().isModuleEnabled()) {
            AppLogger.warnWithTag("FeatureModuleManager", "Feature module is disabled, skip initializing feature module")
            return
        }

        AppLogger.warnWithTag("FeatureModuleManager", "Initializing feature module")

        this.listener = listener

        this.registry = FeatureRegistry(featureStorage, MilestoneStateFilter(featureChannel))
        this.source = RemoteFeatureSource(stateStore, listener)
        // Core features are registered before the caller's, and because the registry map is keyed
        // by id, a caller feature with the same id replaces the core one.
        this.registrar.registerFeatures(registry!!)

        registrar?.registerFeatures(registry!!)

        RegistryHook.onRegistryAttached(registry)

        // register the criteria checker for SDK feature
        val checker = SdkPayloadChecker()
        CriteriaRegistry.register(checker.sdkIdentifier, checker)

        // attach the remote source as the registry extension
        registry!!.setExtension(StateConfigManager(source!!, SourceCache))
        AppLogger.warnWithTag("FeatureModuleManager", "Feature module initialized successfully")
    }

    open fun isEnabled(featureId: String, defaultVal: Boolean): Boolean {
        if (!get<FeatureModuleGate>().isModuleEnabled()) {
            return defaultVal
        }
        // With the gate on but the module not initialized, registry is null and the !! throws
        // NullPointerException.
        return registry!!.isFeatureEnabled(featureId)
    }
}
