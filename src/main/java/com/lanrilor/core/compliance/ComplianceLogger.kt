/*
 * Forwards each log call to AppLogger at the matching level, with the throwable optional. The tag
 * is built from the sub tag: "ComplianceVersion" becomes "AW_COMP_ComplianceVersion", and an empty
 * sub tag leaves plain "AW_COMP".
 */
package com.lanrilor.core.compliance

import com.lanrilor.util.AppLogger

@Suppress("unused")
internal object ComplianceLogger {
    private fun getPrefixedTag(subTag: String): String {
        return if (subTag.isEmpty()) {
            "AW_COMP"
        } else {
            "AW_COMP_${subTag}"
        }
    }

    fun info(subTag: String, message: String, throwable: Throwable? = null) {
        AppLogger.infoWithTagAndThrowable(getPrefixedTag(subTag), message, throwable)
    }

    fun warn(subTag: String, message: String, throwable: Throwable? = null) {
        AppLogger.warnWithTagAndThrowable(getPrefixedTag(subTag), message, throwable)
    }

    fun error(subTag: String, message: String, throwable: Throwable? = null) {
        AppLogger.errorWithTagAndThrowable(getPrefixedTag(subTag), message, throwable)
    }

    fun debug(subTag: String, message: String, throwable: Throwable? = null) {
        AppLogger.debugWithTagAndThrowable(getPrefixedTag(subTag), message, throwable)
    }
}
