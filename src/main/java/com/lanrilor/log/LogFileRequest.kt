package com.lanrilor.log

import android.content.Context
import android.preference.PreferenceManager

/**
 * A log request whose files are posted to the console. Its [requestType] is the stored action
 * ([LogRequest.TYPE_CONSOLE] once, [LogRequest.TYPE_LISTENER] timed), and a timed request is known
 * by its [requestId], which outlives the request object in the preferences.
 */
open class LogFileRequest(context: Context) : LogRequest(context) {
    /**
     * Backed by the base class's level, so setting either changes both.
     */
    var requestType: Int
        get() = level
        set(value) {
            level = value
        }
    /**
     * Read once at construction; 0 when no id has been stored.
     */
    var requestId: Long = PreferenceManager.getDefaultSharedPreferences(context).getLong("logRequestId", 0L)
    var isTransmitEnabled = true
    var fileType = 1
    var timeoutMillis = 0
    private var compressed = false

    fun setCompressed(compressed: Boolean) {
        this.compressed = compressed
    }

    override fun equals(other: Any?): Boolean {
        // Identity is the request id alone, so all requests with id 0 are equal.
        return other is LogFileRequest && other.requestId == requestId
    }

    override fun hashCode(): Int {
        return requestId.hashCode()
    }
}
