/*
 * Deprecated static logging facade that forwards each call to AppLogger and always returns 1. The
 * two-argument methods pass a null throwable to their Throwable variants. logWarning logs at
 * AppLogger's error level and logVerbose at its info level.
 */
package com.lanrilor.sdk.logging;

import com.lanrilor.util.AppLogger;

@Deprecated
public class Logger2 {
    /**
     * Only logError uses this field; methods taking a tag parameter use that argument, which
     * shadows it.
     */
    private static String tag = "LanriLor";

    public static int logDebug(String tag, String msg) {
        return logDebugWithThrowable(tag, msg, null);
    }

    public static int logDebugWithThrowable(String tag, String msg, Throwable exception) {
        AppLogger.debugWithTagAndThrowable(tag, msg, exception);
        return 1;
    }

    public static int logWarning(String tag, String msg) {
        return logWarningWithThrowable(tag, msg, null);
    }

    public static int logWarningWithThrowable(String tag, String msg, Throwable exception) {
        AppLogger.errorWithTagAndThrowable(tag, msg, exception);
        return 1;
    }

    public static int logVerbose(String tag, String msg, Throwable stack) {
        AppLogger.infoWithTagAndThrowable(tag, msg, stack);
        return 1;
    }

    /**
     * Uses the fixed "LanriLor" tag and logs at info level through logVerbose.
     */
    public static int logError(String msg, Throwable e) {
        return logVerbose(tag, msg, e);
    }
}
