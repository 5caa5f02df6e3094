/*
 * Formats each log line as pipe-separated fields: timestamp, thread name and id, level, tag,
 * message, then an optional throwable.
 */
package com.lanrilor.log

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Locale

open class TimestampLogFormatter : LogFormatter() {
    private val dateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS", Locale.US)

    /**
     * An empty tag is replaced by a fixed default; with no exception the line ends "msg|", and
     * with one it ends "msg||trace".
     */
    override fun format(level: Int, tag: String, msg: String, exception: Throwable?) : String {
        return dateFormat.format(System.currentTimeMillis()) + '|' +
                Thread.currentThread().name + " - " + Thread.currentThread().id + '|' +
                levelName(level) + '|' + (if (TextUtils.isEmpty(tag)) "AcmeMobile" else tag) + '|' + msg + '|' +
                if (exception == null)
                    ""
                else
                    "|"+formatThrowable(exception)
    }
}
