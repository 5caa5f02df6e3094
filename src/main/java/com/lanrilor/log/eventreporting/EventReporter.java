package com.lanrilor.log.eventreporting;

import com.lanrilor.util.LoggerSink;

/**
 * Holds the static delegate that keeps audit events and posts them on flush. flush does nothing
 * while none is set.
 */
public final class EventReporter {
    static EventLogDelegate delegate;

    public static synchronized LoggerSink init() {
        if (delegate == null) {
            delegate = new EventLogDelegate();
        }
        return delegate;
    }

    public static boolean isDelegateSet() {
        return delegate != null;
    }

    public static void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }
}
