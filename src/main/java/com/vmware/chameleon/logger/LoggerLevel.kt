/*
 * Log severities mapped to integers 0–3; fromValue returns null for any other integer.
 */
package com.vmware.chameleon.logger

enum class LoggerLevel(val value: Int) {
    info(0), debug(1), warning(2), error(3);

    companion object {
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
