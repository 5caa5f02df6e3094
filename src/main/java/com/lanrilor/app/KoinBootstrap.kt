package com.lanrilor.app

import android.app.Application
import com.lanrilor.bizlib.policysigning.PolicySigningCheckMessage
import com.lanrilor.bizlib.policysigning.PolicySigningHelper
import com.lanrilor.bizlib.policysigning.PolicySigningStateChecker
import com.lanrilor.certpinning.service.TrustServiceDSMessage
import com.lanrilor.core.LanriLorDevice
import com.lanrilor.login.WatermarkController
import com.lanrilor.login.biometric.BiometricHelper
import com.lanrilor.net.AppStatusMessage
import com.lanrilor.net.MDMStatusV1Message
import com.lanrilor.sdk.AppMetaDataHelper
import com.lanrilor.sdk.configuration.ComplianceSettingsMessage
import com.lanrilor.sdk.configuration.ConfigFlags
import com.lanrilor.sdk.configuration.SettingsFetchHelper
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl
import com.lanrilor.storage.databases.SQLiteDatabaseWrapper
import com.lanrilor.storage.databases.ComplianceLogger
import com.lanrilor.util.AppInteractionTracker
import com.lanrilor.util.AppLogger
import com.lanrilor.vidm.VidmSettingsMessage
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Holds the Koin configuration applied when the app starts Koin.
 */
object KoinBootstrap {
    /**
     * The provider is created once with this object, so every Koin start loads modules from the
     * same instance. SDKClearActionImpl resets the container through it.
     */
    @JvmField
    val instance = BootstrapProvider()

    /**
     * Loads the app's Koin modules into the application being started.
     */
    val configureKoinLambda: KoinApplication.() -> Unit = {
        modules(instance.koinModules())
    }

    /**
     * Set only by startKoin; restartKoin and getApplication throw
     * UninitializedPropertyAccessException if startKoin never ran.
     */
    internal lateinit var application: Application
        private set

    /**
     * Only ERROR and INFO reach AppLogger under the "DI" tag; DEBUG and other levels are dropped.
     * Its level is ERROR: at INFO Koin 2.1.6 times module loading through the Kotlin 1.4 time API,
     * which the Kotlin stdlib in the build no longer has.
     */
    val koinLogger = object : Logger(Level.ERROR) {
        override fun log(level: Level, msg: String) {
            when (level) {
                Level.ERROR -> AppLogger.errorWithTag("DI", msg)
                Level.INFO -> AppLogger.infoWithTagAndThrowable("DI", msg)
                else -> {
                    //no op
                }
            }
        }
    }

    fun startKoin(application: Application) {
        this.application = application
        val koin = KoinContextHandler.getOrNull()
        // Koin allows one global container per process, so an existing one is reused and only gets
        // this logger instead of a second startKoin.
        if (koin == null) { // If already created/started, do not recreate and start
            startKoin {
                androidContext(application)
                logger(koinLogger)
                configureKoinLambda()
            }
        } else {
            koin._logger = koinLogger
        }
        // Runs on both branches, so the module is loaded into a reused container as well as a new
        // one.
        loadKoinModules(koinModule)
    }

    fun restartKoin() {
        // Dropping the global container discards every single, so helpers, the scheduler and the
        // data model are built anew after restart.
        stopKoin()
        startKoin(application)
    }

    private val koinModule = module {
        single { PolicySigningHelper() }
        factory { PolicySigningCheckMessage() }
        factory { PolicySigningStateChecker() }

        // A new secure database handle per request, over the Context resolved by get().
        factory<SQLiteDatabaseWrapper> { ComplianceLogger(get()) }

        factory { VidmSettingsMessage.VidmSettingsFetcher() }
        // Callers pass url and hmac as parameters in this order; a swap fails the destructured
        // cast at resolution.
        factory { (url: String, hmac: ByteArray) -> VidmSettingsMessage(url, hmac, androidContext()) }

        factory { ComplianceSettingsMessage.ComplianceFetcher() }
        factory { (url: String, hmac: ByteArray) -> ComplianceSettingsMessage(url, hmac, androidContext()) }

        factory { ConfigFlags() }
        factory { AppInteractionTracker }
        // The device UID, which callers look up by the name "udid".
        factory<String>(named("udid")) { LanriLorDevice.getAwDeviceUid(androidContext()) }

        factory { WatermarkController() }

        factory { BiometricHelper() }

        single<SDKDataModel> { SDKDataModelImpl(androidContext()) }

        factory { AppMetaDataHelper() }

        factory { SettingsFetchHelper(androidContext()) }

        factory { (userAgent: String, deviceUID: String, endpoint: String) ->
            MDMStatusV1Message(userAgent, deviceUID, endpoint)
        }

        // The first constructor argument is resolved from the container; serverUrl and groupId
        // come from the caller.
        factory { (serverUrl: String, groupId: String) -> AppStatusMessage(get(), serverUrl, groupId) }

        factory { (hostname: String) -> TrustServiceDSMessage(hostname) }
    }

    @JvmStatic
    fun getApplication() = application
}
