/*
 * Sealed set of log origins: a time range, text, a file path, or unspecified.
 */
package com.lanrilor.log

sealed class LogSource {
    class TimeRangeSource(val start: Long, val end: Long):LogSource()
    class TextSource protected constructor(): LogSource() {
        var text: String? = null
            private set
    }
    class FileSource(val path: String):LogSource()
    object UnspecifiedSource: LogSource()
}
