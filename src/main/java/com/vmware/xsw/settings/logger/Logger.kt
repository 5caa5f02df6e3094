package com.vmware.xsw.settings.logger

import androidx.annotation.Keep

@Keep
internal object Logger {
    var logger: Logger2? = null

    @JvmStatic
    private external fun logger_set_()
    @JvmStatic
    private external fun log_(level: Int, log: String)

    /// <summary>
    /// Forwards the log to the native logger.
    /// </summary>
    /// <param name="level">The level of the log</param>
    /// <param name="log">The log itself</param>
    @JvmStatic
    fun log(level: Int, log: String) {
        log_(level, log)
    }

    /// <summary>
    /// Forwards the log to a provided log function. If one has not been provided, nothing happens.
    /// </summary>
    /// <param name="level">The level of the log</param>
    /// <param name="log">The log itself</param>
    @JvmStatic
    fun logWithLogger(level: Int, log: String) {
        // The non-null assertion throws if native code passes a level outside 0 to 3.
        logger?.log(LoggerLevel.Lookup.fromValue(level)!!, log);
    }

    /// <summary>
    /// Sets the logger to be this log method.
    /// </summary>
    /// <param name="logger">The logger to set</param>
    @JvmStatic
    fun set(logger: Logger2) {
        // The native hook is registered only on the first set; later calls just replace the
        // Kotlin-side logger.
        val setLogger = this.logger == null
        this.logger = logger
        if (setLogger) {
            logger_set_()
        }
    }
}
