/*
 * Levels carry the integer codes sent to the native logger, and fromValue maps a code back, giving
 * null for unknown codes.
 */
package com.vmware.xsw.settings.logger

/// <summary>
/// Determines the level of log.
/// </summary>
enum class LoggerLevel(val value: Int) {
    info(0),
    debug(1),
    warning(2),
    error(3);

    companion object Lookup {
        private val levels = values()

        public fun fromValue(value: Int): LoggerLevel? {
            return levels.find { it.value == value }
        }
    }
}
