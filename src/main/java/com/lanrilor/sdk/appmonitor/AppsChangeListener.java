package com.lanrilor.sdk.appmonitor;

/**
 * Allows object to be notified when set of monitored apps are changed.
 */
public interface AppsChangeListener {

    /**
     * Notifies that the set of monitored apps have changed.
     */
    void onAppsChanged();
}
