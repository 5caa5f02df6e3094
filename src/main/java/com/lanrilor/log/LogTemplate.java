/*
 * Turns one log call's level, tag, message and throwable into a formatted T.
 */
package com.lanrilor.log;

public interface LogTemplate<T> {
    T format(int level, String tag, String message, Throwable throwable);
}
