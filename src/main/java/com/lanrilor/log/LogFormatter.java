/*
 * Base for string log templates: it turns Android log priorities into short level names and
 * throwables into stack-trace text, and leaves format to subclasses.
 */
package com.lanrilor.log;

import android.util.Log;

public abstract class LogFormatter implements LogTemplate<String> {

    public String levelName(int level) {
        // Only ASSERT is spelled out in full, and an unknown priority gives an empty name.
        switch (level) {
            case Log.ASSERT: return "ASSERT";
            case Log.DEBUG: return "D";
            case Log.ERROR: return "E";
            case Log.INFO: return "I";
            case Log.VERBOSE: return "V";
            case Log.WARN: return "W";
            default: return "";
        }
    }

    public String formatThrowable(Throwable throwable) {
        if (throwable != null) {
            String stackTrace = ThrowableFormatter.stackTraceOf(throwable);

            if (stackTrace != null) {
                return stackTrace;
            }
        }

        return "";
    }
}
