package com.lanrilor.util;

import android.util.Log;

import com.lanrilor.log.LogWriter;
import com.lanrilor.log.eventreporting.EventReport;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logger. Every record goes to android.util.Log and to each appender added with
 * {@link #addAppender(LogWriter)} (the SDK log pipeline), when its level is at or above the level
 * set with {@link #setLogLevel(int)}. Levels are android.util.Log's (VERBOSE 2 ... ASSERT 7).
 */
public final class AppLogger {

    /**
     * Listener of log events; the audit logger's sink is one.
     */
    public interface LogEventListener {
        void handleEvent(EventReport event);

        void flush();
    }

    /**
     * Used when a call gives no tag or passes a null one.
     */
    public static final String DEFAULT_TAG = "LanriLor";

    /**
     * print iterates over a snapshot, so adding or removing an appender during logging never
     * throws ConcurrentModificationException.
     */
    private static final List<LogWriter> appenders = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a level set on one thread applies at once to loggers on others. The default,
     * VERBOSE, lets every record through.
     */
    private static volatile int logLevel = Log.VERBOSE;

    private AppLogger() {
    }

    public static void addAppender(LogWriter appender) {
        // Null is ignored, and so is a repeat, so an appender writes each record only once.
        if (appender != null && !appenders.contains(appender)) {
            appenders.add(appender);
        }
    }

    public static void removeAppender(LogWriter appender) {
        // Removing an appender that was never added does nothing.
        appenders.remove(appender);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    private static void print(int level, String tag, String message, Throwable throwable) {
        // With the level set to WARN (5), DEBUG (3) is dropped and ERROR (6) passes. Dropped
        // records reach neither logcat nor the appenders.
        if (level < logLevel) {
            return;
        }
        String t = tag == null ? DEFAULT_TAG : tag;
        String m = message == null ? "" : message;
        // Logcat gets the stack trace appended to the text, while appenders get the bare message
        // and the throwable separately.
        Log.println(level, t, throwable == null ? m : m + '\n' + Log.getStackTraceString(throwable));
        for (LogWriter appender : appenders) {
            // One failing appender neither stops the others nor reaches the caller; Errors are not
            // caught.
            try {
                if (appender.isEnabled()) {
                    appender.write(level, t, m, throwable);
                }
            } catch (RuntimeException e) {
                // Sent to logcat only, so a failure is never fed back into the appenders.
                Log.w(DEFAULT_TAG, "log appender failed", e);
            }
        }
    }

    private static String format(String format, Object... args) {
        // With no arguments, the text is returned as is, so a plain message like "100%" is never
        // parsed as a format.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        try {
            // Uses the default locale, so "%.1f" of 1.5 may come out as "1,5".
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // A template that does not match its arguments is logged raw instead of throwing.
            return format;
        }
    }

    // verbose

    public static void verbose(String message) { print(Log.VERBOSE, DEFAULT_TAG, message, null); }
    public static void verbose(String tag, String message) { print(Log.VERBOSE, tag, message, null); }
    public static void v(String message) { verbose(message); }
    public static void verboseWithTag(String tag, String message) { print(Log.VERBOSE, tag, message, null); }
    /**
     * This two-argument form carries no throwable; the trace is only logged by the three-argument
     * form.
     */
    public static void verboseWithTagAndThrowable(String tag, String message) { print(Log.VERBOSE, tag, message, null); }
    public static void verboseWithTagAndThrowable(String tag, String message, Throwable throwable) { print(Log.VERBOSE, tag, message, throwable); }
    public static void verboseWithArg(String tag, String format, Object... args) { print(Log.VERBOSE, tag, format(format, args), null); }
    public static void verboseFormatted(String tag, String format, Object... args) { verboseWithArg(tag, format, args); }
    /**
     * Entry and exit marks go out at VERBOSE under the default tag with an "entry: " or "exit: "
     * prefix.
     */
    public static void logEntry(String message) { print(Log.VERBOSE, DEFAULT_TAG, "entry: " + message, null); }
    public static void logExit(String message) { print(Log.VERBOSE, DEFAULT_TAG, "exit: " + message, null); }

    // debug

    public static void debug(String message) { print(Log.DEBUG, DEFAULT_TAG, message, null); }
    public static void debug(String tag, String message) { print(Log.DEBUG, tag, message, null); }
    public static void d(String tag, String message) { debug(tag, message); }
    public static void debugWithTag(String tag, String message) { print(Log.DEBUG, tag, message, null); }
    public static void debugThrowable(String message, Throwable throwable) { print(Log.DEBUG, DEFAULT_TAG, message, throwable); }
    public static void debugWithTagAndThrowable(String tag, String message) { print(Log.DEBUG, tag, message, null); }
    public static void debugWithTagAndThrowable(String tag, String message, Throwable throwable) { print(Log.DEBUG, tag, message, throwable); }
    public static void debugWithArg(String tag, String format, Object... args) { print(Log.DEBUG, tag, format(format, args), null); }
    public static void debugWithTagAndArg(String tag, String format, Object... args) { debugWithArg(tag, format, args); }
    public static void debugFormatted(String tag, String format, Object... args) { debugWithArg(tag, format, args); }
    /**
     * Despite the generic name, log writes at DEBUG, not INFO.
     */
    public static void log(String message) { debug(message); }
    public static void logWithTag(String tag, String message) { debug(tag, message); }
    public static void logWithTagAndThrowable(String tag, String message) { debug(tag, message); }
    public static void logWithTagAndThrowable(String tag, String message, Throwable throwable) { debugWithTagAndThrowable(tag, message, throwable); }

    // info

    public static void info(String message) { print(Log.INFO, DEFAULT_TAG, message, null); }
    public static void info(String tag, String message) { print(Log.INFO, tag, message, null); }
    public static void infoWithTag(String tag, String message) { print(Log.INFO, tag, message, null); }
    public static void infoWithTagAndThrowable(String tag, String message) { print(Log.INFO, tag, message, null); }
    public static void infoWithTagAndThrowable(String tag, String message, Throwable throwable) { print(Log.INFO, tag, message, throwable); }
    public static void infoWithArg(String tag, String format, Object... args) { print(Log.INFO, tag, format(format, args), null); }
    public static void infoFormat(String tag, String format, Object... args) { infoWithArg(tag, format, args); }
    public static void infoFormatted(String tag, String format, Object... args) { infoWithArg(tag, format, args); }
    public static void logInfo(String tag, String message) { info(tag, message); }
    public static void notice(String tag, String message) { info(tag, message); }

    // warn

    public static void warn(String message) { print(Log.WARN, DEFAULT_TAG, message, null); }
    public static void warn(String tag, String message) { print(Log.WARN, tag, message, null); }
    public static void w(String tag, String message) { warn(tag, message); }
    public static void warning(String tag, String message) { warn(tag, message); }
    public static void warningWithTag(String tag, String message) { warn(tag, message); }
    public static void logWarning(String tag, String message) { warn(tag, message); }
    public static void warnWithTag(String tag, String message) { print(Log.WARN, tag, message, null); }
    public static void warnThrowable(String message, Throwable throwable) { print(Log.WARN, DEFAULT_TAG, message, throwable); }
    public static void warnWithTagAndThrowable(String tag, String message) { print(Log.WARN, tag, message, null); }
    public static void warnWithTagAndThrowable(String tag, String message, Throwable throwable) { print(Log.WARN, tag, message, throwable); }
    public static void warnWithArg(String tag, String format, Object... args) { print(Log.WARN, tag, format(format, args), null); }
    public static void warnFormat(String tag, String format, Object... args) { warnWithArg(tag, format, args); }
    public static void warnFormatted(String tag, String format, Object... args) { warnWithArg(tag, format, args); }

    // error

    public static void error(String message) { print(Log.ERROR, DEFAULT_TAG, message, null); }
    public static void error(String tag, String message) { print(Log.ERROR, tag, message, null); }
    public static void error(String tag, String message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }
    public static void e(String tag, String message) { error(tag, message); }
    /**
     * Uses the default tag. A literal null as the second argument matches both e overloads and
     * does not compile.
     */
    public static void e(String message, Throwable throwable) { errorThrowable(message, throwable); }
    public static void logError(String tag, String message) { error(tag, message); }
    public static void errorWithTag(String tag, String message) { print(Log.ERROR, tag, message, null); }
    public static void errorThrowable(String message, Throwable throwable) { print(Log.ERROR, DEFAULT_TAG, message, throwable); }
    public static void errorThrowable(String tag, String message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }
    public static void errorThrowableWithTag(String tag, String message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }
    public static void exception(String tag, String message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }
    public static void errorWithTagAndThrowable(String tag, String message) { print(Log.ERROR, tag, message, null); }
    public static void errorWithTagAndThrowable(String tag, String message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }
    public static void errorWithArg(String tag, String format, Object... args) { print(Log.ERROR, tag, format(format, args), null); }
    public static void errorWithTagAndArg(String tag, String format, Object... args) { errorWithArg(tag, format, args); }
    public static void errorFormatted(String tag, String format, Object... args) { errorWithArg(tag, format, args); }
}
