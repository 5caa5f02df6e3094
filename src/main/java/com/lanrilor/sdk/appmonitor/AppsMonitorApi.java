package com.lanrilor.sdk.appmonitor;

/**
 * Allows object usages to detect if newly installed apps belong to the set of monitored
 * apps by observing updates to filesystem.
 */
public interface AppsMonitorApi {
}
