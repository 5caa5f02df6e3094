/*
 * Sends log records that pass the given filter to Android logcat.
 */
package com.lanrilor.log.logcat

import android.text.TextUtils
import android.util.Log
import com.lanrilor.log.LogFilter
import com.lanrilor.log.LogHandler

class LogcatAppender(filter: LogFilter) : LogHandler<Any, Any>(filter) {
    override fun isEnabled(): Boolean {
        return true
    }

    override fun write(level: Int, tag: String, msg: String, e: Throwable?) {
        if (!getFilter().accept(level, tag, msg, e)) return
        // An empty tag becomes "LanriLor", and "Net" becomes "LanriLor_Net".
        val t = if (TextUtils.isEmpty(tag)) "LanriLor" else "LanriLor_$tag"
        // Any level outside VERBOSE to ASSERT matches no branch and is dropped silently.
        when (level) {
            Log.VERBOSE -> Log.v(t, msg, e)
            Log.DEBUG -> Log.d(t, msg, e)
            Log.INFO -> Log.i(t, msg, e)
            Log.WARN -> Log.w(t, msg, e)
            Log.ERROR -> Log.e(t, msg, e)
            Log.ASSERT -> Log.wtf(t, msg, e)
        }
    }
}
