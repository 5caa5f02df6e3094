package com.lanrilor.tunnel.common.events;

/**
 * Posted when the managed setting that filters the diagnostics view is turned on. Carries no data.
 */
public class DiagnosticsFilterEnabledEvent {
}
