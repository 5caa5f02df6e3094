/*
 * Bridges logging between native functions and a Kotlin CustomLogger. log hands messages to the
 * native log_ function. logWithLogger passes messages to whichever logger set registered, and does
 * nothing before one is set.
 */
package com.vmware.chameleon.logger

import androidx.annotation.Keep

@Keep
internal object Logger {
    private var logger: CustomLogger? = null

    external fun logger_set_()

    external fun log_(level: Int, log : String)

    @JvmStatic
    fun log(level: Int, log : String) {
        log_(level, log)
    }

    @JvmStatic
    @Keep
    fun logWithLogger(level: Int, log : String) {
        logger?.let {
            // The !! throws if level is outside 0–3, the only values LoggerLevel defines.
            it.log(LoggerLevel.fromValue(level)!!, log)
        }
    }

    fun set(logger: CustomLogger) {
        // Native registration runs only on the first set; later calls just replace the logger.
        val setNativeLogger = this.logger == null
        this.logger = logger
        if (setNativeLogger) {
            logger_set_()
        }
    }
}
