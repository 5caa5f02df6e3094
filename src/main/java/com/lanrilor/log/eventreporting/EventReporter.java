package com.lanrilor.log.eventreporting;

/**
 * Holds an optional static delegate. flush does nothing while none is set.
 */
public final class EventReporter {
    static EventLogDelegate delegate;

    public static boolean isDelegateSet() {
        return delegate != null;
    }

    public static void flush() {
        if (delegate != null) {
            delegate.flush();
        }
    }
}
