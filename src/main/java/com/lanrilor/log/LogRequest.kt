/*
 * Log request whose settings are loaded from the default SharedPreferences when it is built and
 * written back by saveSettings. The action is kept in the inherited level, read from "log_action"
 * with a default of 2. isExpired decides from startTime and duration whether an action-2 request
 * is still running.
 */
package com.lanrilor.log

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

open class LogRequest(context: Context): BaseLogRequest() {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    open var logLevel: Int = prefs.getInt("log_level", 3)
    open var startTime: Long = prefs.getLong("start_logging_time", 0)
    /**
     * Seconds, as isExpired multiplies by 1000; the default of 240 is four minutes.
     */
    open var duration: Int = prefs.getInt("log_duration", 240)
    open var uploadToConsole: Boolean = prefs.getBoolean("::log_request_upload_to_console", false)
    /**
     * Not persisted and not part of equals.
     */
    var intervalMillis = 60000

    /** The request's action: [TYPE_CONSOLE] scrapes the logs once, [TYPE_LISTENER] also gets each rolled file. */
    val type: Int
        get() = level

    init {
        // Runs after the property initializers above, so prefs is already set; this replaces
        // BaseLogRequest's default level of 1.
        level = prefs.getInt("log_action", 2)
    }

    // Only action 2 can stay pending; it does so while within its duration (seconds), a duration of 0 counts as expired.
    fun isExpired(): Boolean {
        if (level != 2)
            return true
        // Example: with a duration of 240 and a startTime 10,000 ms ago, 10,000 < 240,000, so the
        // request is not expired.
        if (duration != 0 && System.currentTimeMillis() - startTime < duration * 1000) {
            return false
        }
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // The superclass also compares the construction timestamps, so two requests built in
        // different milliseconds are unequal even with the same settings; startTime and
        // uploadToConsole are not compared.
        if (!super.equals(other)) return false

        other as LogRequest

        if (logLevel != other.logLevel) return false
        if (duration != other.duration) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + logLevel
        result = 31 * result + duration
        return result
    }

    open fun saveSettings() {
        val editor = prefs.edit()
        // Each value is written only when it differs from the stored one; commit writes on the
        // calling thread.
        if (startTime != prefs.getLong("start_logging_time", 0))
            editor.putLong("start_logging_time", startTime)
        if (level != prefs.getInt("log_action", 2))
            editor.putInt("log_action", level)
        if (logLevel != prefs.getInt("log_level", 3))
            editor.putInt("log_level", logLevel)
        if (duration != prefs.getInt("log_duration", 240))
            editor.putInt("log_duration", duration)
        if (uploadToConsole != prefs.getBoolean("::log_request_upload_to_console", false))
            editor.putBoolean("::log_request_upload_to_console", uploadToConsole)

        editor.commit()
    }

    open fun setRequestCompleted(completed: Boolean) {
        val editor = prefs.edit()
        // False is stored explicitly, while completion is recorded by removing the key rather than
        // by storing true.
        if (!completed)
            editor.putBoolean("::log_request_completed", completed)
        else
            editor.remove("::log_request_completed")
        editor.apply()
    }

    companion object {
        const val TYPE_CONSOLE = 1
        const val TYPE_LISTENER = 2
    }
}
