package com.lanrilor.sdk.certificate.scep.logging;

/**
 * Receives the SCEP client's log messages (see SCEPLog) at each level.
 */
public interface SCEPLogger {
    /**
     * Every level has the same five forms: a plain message, a message with a throwable, and a
     * format with one, two or any number of arguments.
     */
    void d(String tag, String message);
    void d(String tag, String message, Throwable throwable);
    /**
     * The fixed one- and two-argument forms let common calls avoid allocating a varargs array.
     */
    void d(String tag, String format, Object arg1);
    void d(String tag, String format, Object arg1, Object arg2);
    void d(String tag, String format, Object... args);

    void e(String tag, String message);
    void e(String tag, String message, Throwable throwable);
    void e(String tag, String format, Object arg1);
    void e(String tag, String format, Object arg1, Object arg2);
    void e(String tag, String format, Object... args);

    void i(String tag, String message);
    void i(String tag, String message, Throwable throwable);
    void i(String tag, String format, Object arg1);
    void i(String tag, String format, Object arg1, Object arg2);
    void i(String tag, String format, Object... args);

    void v(String tag, String message);
    void v(String tag, String message, Throwable throwable);
    void v(String tag, String format, Object arg1);
    void v(String tag, String format, Object arg1, Object arg2);
    void v(String tag, String format, Object... args);

    void w(String tag, String message);
    void w(String tag, String message, Throwable throwable);
    void w(String tag, String format, Object arg1);
    void w(String tag, String format, Object arg1, Object arg2);
    void w(String tag, String format, Object... args);
}
