package com.lanrilor.sdk.certificate.scep.logging;

public class SCEPLog {
    /**
     * This flag and the prefix below are never read in this class, so tags reach loggers
     * unchanged.
     */
    private static final boolean prefixSCEPTag = false;
    private static final String SCEP_LOG_PREFIX = "SCEPLog_";

    /**
     * Send a {@link SCEPLogger#DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     */
    public static void d(String tag, String msg) {
        // Every registered logger gets the message in registration order; with none registered it
        // is dropped silently.
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.d(tag, msg);
        }
    }

    /**
     * Send a {@link SCEPLogger#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     */
    public static void e(String tag, String msg) {
        // Error messages fan out to all loggers just like debug ones; the level is left to each
        // logger to handle.
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.e(tag, msg);
        }
    }

    /**
     * Send an {@link SCEPLogger#INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     */
    public static void i(String tag, String msg) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.i(tag, msg);
        }
    }

    /**
     * Send a {@link SCEPLogger#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     */
    public static void v(String tag, String msg) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.v(tag, msg);
        }
    }

    /**
     * Send a {@link SCEPLogger#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     */
    public static void w(String tag, String msg) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.w(tag, msg);
        }
    }

    /**
     * Send a {@link SCEPLogger#DEBUG} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     * @param tr Throwable to output in log.
     */
    public static void d(String tag, String msg, Throwable tr) {
        // The throwable is passed on as is; any formatting is up to each logger.
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.d(tag, msg, tr);
        }
    }

    /**
     * Send a {@link SCEPLogger#ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     * @param tr Throwable to output in log.
     */
    public static void e(String tag, String msg, Throwable tr) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.e(tag, msg, tr);
        }
    }

    /**
     * Send an {@link SCEPLogger#INFO} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     * @param tr Throwable to output in log.
     */
    public static void i(String tag, String msg, Throwable tr) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.i(tag, msg, tr);
        }
    }

    /**
     * Send a {@link SCEPLogger#VERBOSE} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     * @param tr Throwable to output in log.
     */
    public static void v(String tag, String msg, Throwable tr) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.v(tag, msg, tr);
        }
    }

    /**
     * Send a {@link SCEPLogger#WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.
     * @param tr Throwable to output in log.
     */
    public static void w(String tag, String msg, Throwable tr) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.w(tag, msg, tr);
        }
    }

    /**
     * Send a {@link SCEPLogger#DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1.
     * @param arg1 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void d(String tag, String msg, Object arg1) {
        // Formatting is left to each logger, so a logger that ignores arg1 never formats the
        // message.
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.d(tag, msg, arg1);
        }
    }

    /**
     * Send a {@link SCEPLogger#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1.
     * @param arg1 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void e(String tag, String msg, Object arg1) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.e(tag, msg, arg1);
        }
    }

    /**
     * Send an {@link SCEPLogger#INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1.
     * @param arg1 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void i(String tag, String msg, Object arg1) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.i(tag, msg, arg1);
        }
    }

    /**
     * Send a {@link SCEPLogger#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1.
     * @param arg1 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void v(String tag, String msg, Object arg1) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.v(tag, msg, arg1);
        }
    }

    /**
     * Send a {@link SCEPLogger#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1.
     * @param arg1 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void w(String tag, String msg, Object arg1) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.w(tag, msg, arg1);
        }
    }

    /**
     * Send a {@link SCEPLogger#DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1 and arg2.
     * @param arg1 Object used to format the string.
     * @param arg2 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void d(String tag, String msg, Object arg1, Object arg2) {
        // Two-argument forms exist next to varargs so common calls need no array.
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.d(tag, msg, arg1, arg2);
        }
    }

    /**
     * Send a {@link SCEPLogger#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1 and arg2.
     * @param arg1 Object used to format the string.
     * @param arg2 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void e(String tag, String msg, Object arg1, Object arg2) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.e(tag, msg, arg1, arg2);
        }
    }

    /**
     * Send an {@link SCEPLogger#INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1 and arg2.
     * @param arg1 Object used to format the string.
     * @param arg2 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void i(String tag, String msg, Object arg1, Object arg2) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.i(tag, msg, arg1, arg2);
        }
    }

    /**
     * Send a {@link SCEPLogger#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1 and arg2.
     * @param arg1 Object used to format the string.
     * @param arg2 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void v(String tag, String msg, Object arg1, Object arg2) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.v(tag, msg, arg1, arg2);
        }
    }

    /**
     * Send a {@link SCEPLogger#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects arg1 and arg2.
     * @param arg1 Object used to format the string.
     * @param arg2 Object used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void w(String tag, String msg, Object arg1, Object arg2) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.w(tag, msg, arg1, arg2);
        }
    }

    /**
     * Send a {@link SCEPLogger#DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects args.
     * @param args Objects used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void d(String tag, String msg, Object... args) {
        // The array is passed on as is, so each logger sees the same Object[].
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.d(tag, msg, args);
        }
    }

    /**
     * Send a {@link SCEPLogger#ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects args.
     * @param args Objects used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void e(String tag, String msg, Object... args) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.e(tag, msg, args);
        }
    }

    /**
     * Send an {@link SCEPLogger#INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects args.
     * @param args Objects used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void i(String tag, String msg, Object... args) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.i(tag, msg, args);
        }
    }

    /**
     * Send a {@link SCEPLogger#VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects args.
     * @param args Objects used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void v(String tag, String msg, Object... args) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.v(tag, msg, args);
        }
    }

    /**
     * Send a {@link SCEPLogger#WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg Message to output in log.  This message will be formatted with the objects args.
     * @param args Objects used to format the string.
     *
     * @see String#format(String, Object...)
     */
    public static void w(String tag, String msg, Object... args) {
        for (SCEPLogger logger : SCEPLoggerRegistry.getRegisteredLoggers()) {
            logger.w(tag, msg, args);
        }
    }
}
