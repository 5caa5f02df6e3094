package com.lanrilor.log.eventreporting;

import com.lanrilor.util.LoggerSink;

/**
 * Sink type used as EventReporter's static delegate.
 */
class EventLogDelegate implements LoggerSink {
    public void flush() {
        throw null;
    }
}
