package com.lanrilor.app

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules: ServicesModule, and the module files that hold the bindings which
 * ServicesModule names by their file names (e.g. StorageDefinition.kt holds legacyStorage).
 */
class BootstrapProvider {

    // ServicesModule may override: androidContext() has already bound the same Application and
    // Context that its first two definitions give.
    fun koinModules(): List<Module> = listOf(
        module(override = true, moduleDeclaration = ServicesModule.INSTANCE),
        activityLifecycleDefinition, analyticsCredentialTokenMessageDefinition, awSdkContextDefinition,
        certPinningServiceDefinition2, certificateManagerDefinition, configStorageDefinition, coreSdkModule,
        cryptoDefinition, fetchConfigurationMessageDefinition, getProfileMessageDefinition,
        profileDataProviderDefinition, profileManagerDefinition, reportDeviceInfoMessageDefinition,
        sslPinningManagerDefinition, storageData, legacyStorage, storageManager, storageWrapper,
        uemProfileDataSourceDefinition, workHoursAccessProviderDefinition, workerStatusServiceDefinition
    )

    /**
     * Drops the Koin container and starts it again, so every single is built anew (after the app's
     * data is cleared).
     */
    fun reset() {
        // Instances fetched before the restart stay with their holders, so any reference kept
        // across it still points at the old single.
        KoinBootstrap.restartKoin()
    }
}
