/*
 * A singleton runs suspend blocks on one shared coroutine scope, backed by a single-thread
 * executor, so launched blocks execute one at a time on that thread. The scope is built lazily on
 * the first launch call. Its SupervisorJob keeps one failing block from cancelling the others, and
 * its handler logs whatever a block throws. By default a block first checks the flag set through
 * setInitialized and throws NotInitializedException if it is false. setCallback logs errors from
 * settings writes and signals updateChannel after each write.
 */
package com.vmware.xsw.opdata

import com.vmware.xsw.settings.ASMError
import com.vmware.xsw.settings.SetCallback
import com.vmware.xsw.settings.Settings
import com.vmware.xsw.settings.SettingsBootstrap
import com.vmware.xsw.settings.logger.LoggerLevel
import com.vmware.xsw.settings.logger.log
import java.util.concurrent.Executors
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object OperationalDataLauncher {

    private var initialized = false
    private lateinit var coroutineScope: CoroutineScope

    fun setInitialized(initialized: Boolean) {
        OperationalDataLauncher.initialized = initialized
    }

    /**
     * Looked up on first access only, after the object's init block has already installed the
     * settings bootstrap.
     */
    internal val settings by lazy { Settings.getByName("com.vmware.feature.operationaldata") }

    private fun ensureInitialized() {
        if (!initialized) {
            throw OperationalDataStartup.NotInitializedException()
        }
    }

    /**
     * Being conflated, several signals sent before a receive collapse into one, and trySend does
     * not fail for lack of capacity.
     */
    val updateChannel = Channel<Any>(Channel.CONFLATED)

    val setCallback = object : SetCallback {
        override fun onSetComplete(key: String, error: ASMError?) {
            error?.let { err ->
                log(LoggerLevel.error, "An error occurred setting key '$key' - $err")
            }
            // The signal is sent even when the write failed, so a receiver wakes after every
            // completed set.
            updateChannel.trySend(Any())
        }
    }

    // Logs any exception thrown by a launched block.
    private class LaunchExceptionHandler internal constructor(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            log(LoggerLevel.error, exception.toString())
        }
    }

    fun launch(initialize: Boolean = true, block: suspend CoroutineScope.() -> Unit) {
        // Double-checked locking creates the scope only once, even when several threads call
        // launch at the same time.
        if (!this::coroutineScope.isInitialized) {
            synchronized(this) {
                if (!this::coroutineScope.isInitialized) {
                    val dispatcher = Executors.newSingleThreadExecutor()
                    coroutineScope = CoroutineScope(dispatcher.asCoroutineDispatcher() + LaunchExceptionHandler(CoroutineExceptionHandler.Key) + SupervisorJob())
                }
            }
        }

        coroutineScope.launch {
            // Passing false skips the check, so the block runs even before setInitialized(true)
            // has been called.
            if (initialize) {
                ensureInitialized()
            }
            block()
        }
    }

    /**
     * This runs on first access to the object, so settings and the native libraries are loaded
     * before any member is used.
     */
    init {

        // Initialize settings.
        SettingsBootstrap.install()

        System.loadLibrary("supercollider")
        System.loadLibrary("opdatashim")
    }
}
