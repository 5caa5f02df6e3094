/*
 * Receives log messages from callers, each tagged with a LoggerLevel severity.
 */
package com.vmware.xsw.settings.logger;

public interface  Logger2 {
    void log(LoggerLevel level, String message);
}
