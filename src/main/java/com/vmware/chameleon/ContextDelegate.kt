/*
 * Connects an Android app to a native scripting engine through JNI. Creation copies bundled assets
 * into the app's private files directory, and every later call runs its native work on one shared
 * background thread. Because all tasks go through a single-thread executor, asset copying queued
 * by chameleonContextCreate finishes before any later start, script or event task runs, and
 * driverStarted is only read or written on that thread. startChameleonContext needs
 * chameleonContextCreate first, since it reads appContext and the copied driver, keystore and
 * truststore files. stopChameleonContext blocks until the native stop is done and clears the flag,
 * so a new start can proceed.
 */
package com.vmware.chameleon

import android.content.Context
import android.content.pm.ApplicationInfo
import com.vmware.chameleon.function.Function
import com.vmware.chameleon.function.FunctionFactory
import com.vmware.chameleon.http.HttpFunction
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.logging.Level
import java.util.logging.Logger

internal open class ContextDelegate : ChameleonContext {

    private companion object {
        private val LOG : Logger = Logger.getLogger("ChameleonContext")
        /**
         * Lives in the companion, so every instance shares this one thread, and tasks run strictly
         * in submission order.
         */
        private val executor : ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "ChameleonContextExecutor") }

        /**
         * Runs once, on first use of the companion; the crypto library is loaded before the JNI
         * library, and a missing library fails class initialisation with UnsatisfiedLinkError.
         */
        init {
            LOG.info("Loading chameleon native lib")
            System.loadLibrary("crypto.1.0.2")
            System.loadLibrary("chameleon_jni")
        }
    }

    private var driverStarted = false
    private lateinit var appContext: Context

    /**
     * Reads the manifest debuggable flag; it throws if read before chameleonContextCreate has set
     * appContext.
     */
    private val isDEBUG: Boolean
        get() = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    /**
     * Called from startChameleonContext after the native start. The factory casts whatever context
     * object it receives to an Android Context, so any other argument throws ClassCastException.
     */
    private fun registerDefaultFunctions() {
        registerFunction("http", object: FunctionFactory {
            override fun create(context: Any): Function {
                return HttpFunction(context as Context)
            }
        })
    }

    override fun chameleonContextCreate(app: Context) {
        // Set on the caller's thread before queuing the copy, so appContext is ready for any task
        // submitted afterwards.
        appContext = app
        executor.execute {
            // set up dynamic module directory if absent
            val modulesDir = File(app.filesDir, "modules")
            if (!modulesDir.exists()) {
                modulesDir.mkdir()
            }
            // A null listing skips the copy; existing files are overwritten on every create,
            // because only directory creation depends on absence.
            app.assets?.list("modules")?.let {
                it.forEach { file ->
                    app.assets.open("modules/$file").use { ins ->
                        val moduleFile = File(modulesDir, file)
                        FileOutputStream(moduleFile).use { fos ->
                            ins.copyTo(fos)
                        }
                    }
                }
            }

            // set up js directory if absent
            val jsDir = File(app.filesDir, "js")
            if (!jsDir.exists()) {
                jsDir.mkdir()
            }
            app.assets?.list("js")?.let {
                it.forEach { file ->
                    app.assets.open("js/$file").use { ins ->
                        val jsFile = File(jsDir, file)
                        FileOutputStream(jsFile).use { fos ->
                            ins.copyTo(fos)
                        }
                    }
                }
            }

            // set up drivers directory if absent
            val driverDir = File(app.filesDir, "drivers")
            if (!driverDir.exists()) {
                driverDir.mkdir()
            }
            // Only names ending in .js are copied, for example main.js but not README.md.
            val driverFiles: MutableList<String> = ArrayList()
            app.assets?.list("drivers")?.let {
                it.forEach { file ->
                    if (file.endsWith(".js")) {
                        driverFiles.add(file)
                    }
                }
            }
            driverFiles.forEach { file ->
                app.assets.open("drivers/$file").use { ins ->
                    val driverFile = File(driverDir, file)
                    FileOutputStream(driverFile).use { fos ->
                        ins.copyTo(fos)
                    }
                }
            }

            // set up keystore directory if absent
            val keystoreDir = File(app.filesDir, "keystore")
            if (!keystoreDir.exists()) {
                keystoreDir.mkdir()
            }
            val keystoreFiles: MutableList<String> = ArrayList()
            // The suffix test is case-sensitive, so id.p12 is copied but id.P12 is skipped.
            app.assets?.list("keystore")?.let {
                it.forEach { file ->
                    if (file.endsWith(".p12") || file.endsWith(".pfx")) {
                        keystoreFiles.add(file)
                    }
                }
            }
            keystoreFiles.forEach { file ->
                app.assets.open("keystore/$file").use { ins ->
                    val keyFile = File(keystoreDir, file)
                    FileOutputStream(keyFile).use { fos ->
                        ins.copyTo(fos)
                    }
                }
            }

            // set up truststore directory if absent
            val truststoreDir = File(app.filesDir, "truststore")
            if (!truststoreDir.exists()) {
                truststoreDir.mkdir()
            }
            val truststoreFiles: MutableList<String> = ArrayList()
            app.assets?.list("truststore")?.let {
                it.forEach { file ->
                    if (file.endsWith(".p12") || file.endsWith(".pfx")) {
                        truststoreFiles.add(file)
                    }
                }
            }
            truststoreFiles.forEach { file ->
                app.assets.open("truststore/$file").use { ins ->
                    val truststoreFile = File(truststoreDir, file)
                    FileOutputStream(truststoreFile).use { fos ->
                        ins.copyTo(fos)
                    }
                }
            }

            // hand the application context to the function registry
            with (FunctionRegistry.getInstance()) {
                setContext(app)
            }

        }
    }

    /**
     * The future yields true whenever the native call returns; a native exception reaches the
     * caller as ExecutionException from get.
     */
    override fun emitEvent(eventId: String, eventData: String, isJSON: Boolean): Future<Boolean> =
            executor.submit(Callable {
                nativeEmitDeviceDriverEvent(eventId, eventData, isJSON)
                return@Callable true
            })

    /**
     * The future carries the native result; the script text is logged only on debuggable builds.
     */
    override fun evaluateScript(script: String) : Future<Boolean> {
        LOG.entering(ContextDelegate::class.java.simpleName, "evaluateScript")
        return executor.submit(Callable<Boolean> {
            nativeEvaluateJavascript(script).also {
                if (isDEBUG) {
                    LOG.log(Level.INFO, "nativeEvaluateJavascript: $script, success=$it")
                }
            }
        })
    }

    override fun hasEvent(eventId: String): Future<Boolean> =
        executor.submit(Callable {
            return@Callable nativeHasDeviceDriverEvent(eventId)
        })

    override fun registerFunction(name: String, factory: FunctionFactory) {
        FunctionRegistry.getInstance().register(name, factory)
    }

    override fun setResourcePathMapping(prefix: String, path: String): Future<Boolean> {
        return executor.submit(Callable {
            // The native call returns Unit, so run discards it and the future is always true once
            // it returns.
            return@Callable nativeSetResourcePathMapping(prefix, path).run {
                true
            }
        })
    }

    override fun setStoragePathMapping(prefix: String, path: String): Future<Boolean> {
        return executor.submit(Callable {
            return@Callable nativeSetStoragePathMapping(prefix, path).run {
                true
            }
        })
    }

    override fun startChameleonContext(config: Configuration): Future<Boolean> {
        return executor.submit(Callable {
            // A second start returns false without touching native code until stopChameleonContext
            // clears the flag.
            if (driverStarted) {
                return@Callable false
            }
            val storageGid = appContext.filesDir.absolutePath
            // The configured name is resolved under the copied drivers directory; for example
            // main.js becomes <filesDir>/drivers/main.js.
            val driverLoc = File(appContext.filesDir, "drivers/${config.driverLoc}").absolutePath
            val configExt = ConfigurationExt(config.pin, driverLoc, storageGid)
            // Location and password are set together and only when a location is given; otherwise
            // both stay unset in configExt.
            config.keyStoreLoc?.let {
                configExt.keyStoreLoc = File(appContext.filesDir, "keystore/$it").absolutePath
                configExt.keyStorePass = config.keyStorePass
            }
            config.trustStoreLoc?.let {
                configExt.trustStoreLoc = File(appContext.filesDir, "truststore/$it").absolutePath
                configExt.trustStorePass = config.trustStorePass
            }
            configExt.moduleLibNames = config.moduleLibNames.toTypedArray()
            configExt.bypassCryptoInitialization = config.bypassCryptoInitialization
            nativeStartChameleonContext(configExt)

            // register default functions
            registerDefaultFunctions()

            // Set only after the native start and registration both succeed; if either throws, the
            // flag stays false and a retry calls native start again.
            driverStarted = true
            return@Callable true
        })
    }

    /**
     * Blocks the caller until every earlier queued task and the native stop have run; interruption
     * and native failures propagate as the declared exceptions.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun stopChameleonContext() {
        executor.submit(Runnable {
            nativeStop()
            driverStarted = false
        }).get()
    }

    // native methods
    private external fun nativeEmitDeviceDriverEvent(eventId: String, eventData: String, isJSON: Boolean)

    private external fun nativeEvaluateJavascript(script: String): Boolean

    private external fun nativeSetResourcePathMapping(prefix: String, path: String)

    private external fun nativeSetStoragePathMapping(prefix: String, path: String)

    private external fun nativeStartChameleonContext(config: ConfigurationExt)

    private external fun nativeStop()

    /**
     * Returns the native answer unchanged through the Future submitted by hasEvent.
     */
    private external fun nativeHasDeviceDriverEvent(eventId: String): Boolean
}
