package com.lanrilor.tunnel.common.events;

/**
 * Posted when the managed setting that shows data usage changes. Carries no data.
 */
public class DataUsageSettingChangedEvent {
}
