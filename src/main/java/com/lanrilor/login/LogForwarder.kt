/*
 * Adapts the settings library's logger interface to the app logger by mapping each level to the
 * matching tagged call. Error messages are also reported as preference failures under the app
 * status endpoint code.
 */
package com.lanrilor.login

import android.app.Application
import com.lanrilor.storage.PreferenceErrorListener
import com.lanrilor.util.AppLogger
import com.lanrilor.util.ReportAdapterUtils
import com.vmware.xsw.settings.logger.Logger2
import com.vmware.xsw.settings.logger.LoggerLevel

internal class LogForwarder(private val tag: String, private val application: Application) :
    Logger2 {

    override fun log(level: LoggerLevel, log: String) {
        when (level) {
            LoggerLevel.debug -> AppLogger.debugWithTag(tag, log)
            LoggerLevel.info -> AppLogger.infoWithTag(tag, log)
            LoggerLevel.warning -> AppLogger.warnWithTag(tag, log)
            LoggerLevel.error -> {
                AppLogger.errorWithTag(tag, log)
                // Only errors produce a report. Levels other than the four handled ones are
                // ignored: they are neither logged nor reported.
                ReportAdapterUtils.reportPreferenceFailures(
                    application,
                    PreferenceErrorListener.PreferenceErrorCode.APP_STATUS_ENDPOINT,
                    log
                )
            }
            else -> { }
        }
    }
}
