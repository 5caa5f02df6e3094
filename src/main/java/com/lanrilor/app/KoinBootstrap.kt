package com.lanrilor.app

import org.koin.core.KoinApplication

/**
 * Holds the Koin configuration applied when the app starts Koin.
 */
object KoinBootstrap {
    /**
     * The provider is created once with this object, so every Koin start loads modules from the
     * same instance.
     */
    private val instance = BootstrapProvider()

    /**
     * Loads the app's Koin modules into the application being started.
     */
    val configureKoinLambda: KoinApplication.() -> Unit = {
        modules(instance.koinModules())
    }
}
