package com.vmware.xsw.settings.logger

/// <summary>
/// Forwards the log to the logger.
/// </summary>
/// <param name="level">The level of the log</param>
/// <param name="log">The log itself</param>
fun log(level: LoggerLevel, log: String) {
    // Sends the level's numeric value, for example error as 3.
    Logger.log(level.value, log)
}

/// <summary>
/// Sets the logger to be this log method.
/// </summary>
/// <param name="logger">The logger to set</param>
fun setLogger(logger: Logger2) {
    Logger.set(logger)
}
