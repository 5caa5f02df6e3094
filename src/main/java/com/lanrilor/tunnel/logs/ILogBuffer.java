package com.lanrilor.tunnel.logs;

/**
 * Entry and level types for the internal circular log buffers.
 */
public interface ILogBuffer {

    class LogEntry {
        public LogLevel level;
        public String message;
        /**
         * Milliseconds since the epoch, as set from System.currentTimeMillis() when the entry is
         * logged.
         */
        public long timestamp;
    }

    /**
     * The first letter of each constant is written as the level tag in dumped files, so each needs
     * a distinct first letter.
     */
    enum LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG,
    }

}
