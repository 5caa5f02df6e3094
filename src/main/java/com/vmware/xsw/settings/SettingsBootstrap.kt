package com.vmware.xsw.settings

import java.util.concurrent.TimeoutException

/// <summary>
/// Internal class for library initialization.
/// </summary>
class SettingsBootstrap {

    companion object {
        fun install() {
            // Each install wraps whatever default handler exists at that moment, so calling it
            // twice chains two filters.
            System.loadLibrary("settings_jni");

            // Wrap the current default handler so that FinalizerWatchdogDaemon timeouts are swallowed.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(FilteringUncaughtHandler(previousHandler))
        }
    }

    private class FilteringUncaughtHandler(
        private val previousHandler: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {

        /**
         * Only a TimeoutException on the thread named FinalizerWatchdogDaemon is dropped;
         * everything else goes to the previous handler, or nowhere if there was none.
         */
        override fun uncaughtException(thread: Thread, tr: Throwable) {
            if (thread.name == "FinalizerWatchdogDaemon" && tr is TimeoutException) {
                // Ignore watchdog timeouts.
                return
            }

            // Pass on the exception to the previous handler.
            previousHandler?.uncaughtException(thread, tr)
        }
    }
}
