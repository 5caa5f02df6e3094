package com.lanrilor.tunnel.common.events;

/**
 * Posted when the managed debug-log setting changes. Carries no data.
 */
public class DebugLogsSettingChangedEvent {
}
