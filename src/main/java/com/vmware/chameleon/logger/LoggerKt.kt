/*
 * Public top-level functions that delegate to the internal Logger object.
 */
@file:JvmName("LoggerKt")

package com.vmware.chameleon.logger

fun ChameleonLoggerSet(logger: CustomLogger) {
    Logger.set(logger)
}

fun ChameleonLog(level: LoggerLevel, log : String) {
    Logger.log(level.value, log)
}
