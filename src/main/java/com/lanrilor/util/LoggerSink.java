/*
 * Adds no members of its own to AppLogger.LogEventListener.
 */
package com.lanrilor.util;

public abstract interface LoggerSink
  extends AppLogger.LogEventListener
{}
