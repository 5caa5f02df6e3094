/*
 * Holds one process-wide AppsMonitorApi, built from a LifecycleInfo adapter and the given Handler.
 * A second initialize call throws IllegalStateException.
 */
package com.lanrilor.sdk.appmonitor;

import android.content.Context;
import android.os.Handler;

public class AppsMonitor {

    private static AppsMonitorApi instance;

    public static void initialize(Context context, Handler handler) {
        if (instance != null) {
            throw new IllegalStateException("Apps Monitor has already been initialized.");
        }
        AppsMonitorImpl.AppsSystem system = new LifecycleInfo(context);
        instance = new AppsMonitorImpl(system, handler);
    }
}
