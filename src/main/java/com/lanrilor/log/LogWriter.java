/*
 * Destination for log calls, with a check that reports whether it is enabled.
 */
package com.lanrilor.log;

public interface LogWriter {
    boolean isEnabled();
    void write(int priority, String tag, String message, Throwable throwable);
}
