package com.lanrilor.tunnel.common.events;

/**
 * Posted when the managed manual-VPN setting changes. Carries no data.
 */
public class ManualVpnSettingChangedEvent {
}
