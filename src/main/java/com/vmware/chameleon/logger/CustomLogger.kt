/*
 * Contract for receiving log messages, each tagged with a LoggerLevel severity.
 */
package com.vmware.chameleon.logger

interface CustomLogger{
    fun log(level: LoggerLevel, log: String)
}
