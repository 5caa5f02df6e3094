/*
 * Predicate over one log call's priority, tag, message and throwable; returning true accepts the
 * call.
 */
package com.lanrilor.log;

public interface AggregationFilter {
    boolean accept(int priority, String tag, String message, Throwable throwable);
}
