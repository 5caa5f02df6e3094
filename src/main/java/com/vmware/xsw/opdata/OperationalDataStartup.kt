/*
 * Brings up the Chameleon runtime and the operational-data settings tree, then points reporting
 * and rule downloads at servers. initializeWithChameleon queues one block on
 * OperationalDataLauncher that creates and starts the Chameleon context, attaches providers and
 * maps key paths to them, marks the launcher initialized and selects production servers. Later
 * calls such as generateLaunchEvent and selectDownloadServer also run through the launcher and
 * write into the settings configured there, so they depend on that initialization having run.
 */
package com.vmware.xsw.opdata

import android.content.Context
import com.vmware.chameleon.Configuration
import com.vmware.chameleon.ContextDelegate
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log
import com.vmware.xsw.settings.providers.AttributeProvider
import com.vmware.xsw.settings.providers.EncryptedPreferencesProvider
import com.vmware.xsw.settings.providers.HttpProvider
import com.vmware.xsw.settings.providers.MemoryProvider
import kotlinx.coroutines.CoroutineScope

object OperationalDataStartup {

    class NotInitializedException : RuntimeException("'initialize' has not been called")

    enum class DownloadServer {
        Production,
        Staging
    }

    /**
     * Each provider is attached under an id, and then a settings path is configured with a list of
     * ids; registered providers are attached by name through attachFromRegister. The attributes
     * path takes two ids, the built-in attribute provider followed by the override provider.
     */
    private fun configureSettings(context: Context) {
        val settings = OperationalDataLauncher.settings

        settings.attach(
            "attributesId",
            AttributeProvider(context)
        )

        settings.attachFromRegister(
            "overrideAttributesId",
            "com.vmware.settings.providers.override"
        )

        settings.configure("attributes",
            arrayListOf(
                "attributesId",
                "overrideAttributesId"
            )
        )

        settings.attach(
            "encryptedPrefsId",
            EncryptedPreferencesProvider(context)
        )

        settings.configure(
            "store.secure",
            arrayListOf(
                "encryptedPrefsId"
            )
        )

        settings.attach(
            "httpId",
            HttpProvider()
        )

        settings.configure(
            "services.http",
            arrayListOf(
                "httpId"
            )
        )

        settings.attachFromRegister(
            "scpId",
            "com.vmware.settings.providers.supercollider"
        )

        settings.configure(
            "services.supercollider",
            arrayListOf(
                "scpId"
            )
        )

        // An in-memory provider backs the services.supercollider._ subtree, which is where the
        // reporting URL and the http key path below are written.
        settings.attach(
            "scpSettingsId",
            MemoryProvider()
        )

        settings.configure(
            "services.supercollider._",
            arrayListOf(
                "scpSettingsId"
            )
        )

        // Tells the supercollider provider which settings path serves HTTP, which is why
        // services.http is configured earlier.
        settings.setString(
            "services.supercollider._.httpproviderkeypath",
            "services.http"
        )

        settings.attachFromRegister(
            "opdataId",
            "com.vmware.settings.providers.operationaldata"
        )

        settings.configure(
            "services.opdata",
            arrayListOf(
                "opdataId"
            )
        )

        // Downloaded JavaScript rules go to the app's private files directory.
        settings.setString(
            "services.opdata._.javascript.downloadDirectory",
            context.filesDir.absolutePath
        )
    }

    private fun initializeChameleon(context: Context, configuration: Configuration) {
        configuration.addModule("libmod_settings.so")

        val mContextDelegate = ContextDelegate()
        mContextDelegate.chameleonContextCreate(context)
        // get() blocks the launched block until the context has started, so the path mappings
        // below apply to a running context.
        mContextDelegate.startChameleonContext(configuration).get()

        // Create special path for opdata and asm module
        val path = "${context.filesDir.absolutePath}/modules"
        // The asm module path and opdata both resolve to the same files/modules directory.
        mContextDelegate.setResourcePathMapping("modules/asm", path)
        mContextDelegate.setResourcePathMapping("opdata", path)
    }

    public fun initializeWithChameleon(
        context: Context,
        config: Configuration = Configuration(
            "<CONFIGURATION_PASSWORD>".toCharArray(),
            "default.js",
            null,
            null,
            "truststore.p12",
            "<TRUSTSTORE_PASSWORD>".toCharArray(),
            false
        )
    ) {
        OperationalDataLauncher.launch(false) {
            initializeChameleon(context, config)
            configureSettings(context)
            // Server selection runs last because it writes into the supercollider and opdata
            // subtrees configured just above.
            OperationalDataLauncher.setInitialized(true)
            setDefaultServers()
        }
    }

    private fun setDefaultServers() {

            // Set servers to production
            log(LoggerLevel.info, "Set default servers for release build")

            OperationalData.selectServer(OperationalData.ReportingServer.Production)
            selectDownloadServer(DownloadServer.Production)
    }

    public fun generateLaunchEvent() {
        OperationalDataLauncher.launch {

            // This will trigger the generation of a launch event.
            OperationalDataLauncher.settings.setStringWithCallback(
                "services.opdata.activity.launch",
                "",
            OperationalDataLauncher.setCallback
            )
            // Suspends the block until a value arrives on updateChannel, so it does not complete
            // right after the write.
            OperationalDataLauncher.updateChannel.receive()
        }
    }

    // Runs the block through the operational data launcher
    public fun launch(block: suspend CoroutineScope.() -> Unit) {
        OperationalDataLauncher.launch(block = block)
    }

    /**
     * Like selectServer, each branch overwrites the same downloadUrl key inside a launched block,
     * so the most recently run selection is in effect.
     */
    public fun selectDownloadServer(server: DownloadServer) {
        OperationalDataLauncher.launch {
            when(server) {
                OperationalDataStartup.DownloadServer.Production -> {
                    log(LoggerLevel.info, "Download server is production")

                    OperationalDataLauncher.settings.setString(
                        "services.opdata._.javascript.downloadUrl",
                        "https://api.production.example/api/v1/sdk/compliance/rules"
                    )
                }
                OperationalDataStartup.DownloadServer.Staging -> {
                    log(LoggerLevel.info, "Download server is staging")

                    OperationalDataLauncher.settings.setString(
                        "services.opdata._.javascript.downloadUrl",
                        "https://api.staging.example/api/v1/sdk/compliance/rules"
                    )
                }
            }
        }
    }
}
