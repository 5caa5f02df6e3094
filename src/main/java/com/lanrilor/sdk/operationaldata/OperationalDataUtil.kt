package com.lanrilor.sdk.operationaldata

import android.content.Context
import android.preference.PreferenceManager
import com.lanrilor.sdk.version.SdkVersion
import com.lanrilor.util.AppLogger

object OperationalDataUtil {

    private const val TAG = "OperationalDataUtil"

    fun getVersion(): String {
        // Drops the snapshot suffix so "1.2.0-SNAPSHOT" is reported as "1.2.0".
        return readBuildVersionName().replace("-SNAPSHOT", "")
    }

    private fun readBuildVersionName(): String {
        return try {
            val sdkVersionClass = SdkVersion::class.java
            val sdkVersionField = sdkVersionClass.getField("VERSION_NAME")
            // Only a missing field is caught and gives an empty version; other reflection failures
            // propagate.
            sdkVersionField.get(null) as String
        } catch (e: NoSuchFieldException) {
            AppLogger.warnWithTagAndThrowable(TAG, "Failed to read version name from BuildConfig")
            // Return empty string
            ""
        }
    }

    fun isFrameworkIntegrated(): Boolean {
        return try {
            // Loading the class is the whole check. Its static initializers run as a side effect.
            Class.forName("com.lanrilor.app.AWApplication")
            AppLogger.logWithTagAndThrowable(TAG, "Framework application class found. Framework is integrated")
            true
        } catch (e: ClassNotFoundException) {
            AppLogger.warnWithTagAndThrowable(TAG, "Framework application class is missing. Framework is not integrated")
            false
        }
    }

    /**
     * Check if the time elapsed from the last reporting timestamp is greater than the reporting interval.
     * If the time elapsed is less than the reporting interval, then the client SDK->Hub reporting is not
     * due yet. Else, it is due.
     *
     * @param context - The context to get the shared preferences.
     */
    fun isHubReportingDue(context: Context): Boolean {
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val lastReportTimestamp = defaultSharedPreferences.getLong("opDataHubReportingTimeStamp", 0)
        // 14400000 ms is four hours. A missing timestamp defaults to 0, so reporting is due at
        // first. At exactly four hours it is not due yet.
        if (lastReportTimestamp + 14400000 < System.currentTimeMillis()) {
            AppLogger.logWithTagAndThrowable(TAG, "Client SDK to Hub reporting interval reached.")
            return true
        }
        AppLogger.logWithTagAndThrowable(TAG, "Client SDK to Hub reporting interval not reached.")
        return false
    }
}
