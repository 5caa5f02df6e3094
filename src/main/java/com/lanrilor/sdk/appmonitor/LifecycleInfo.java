package com.lanrilor.sdk.appmonitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;

/**
 * The device's side of the apps monitor: the directory apps are installed in, and whether any of
 * the monitored packages is installed.
 */
class LifecycleInfo implements AppsMonitorImpl.AppsSystem {
    private final Context context;

    LifecycleInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getWatchedPath() {
        return new File(Environment.getDataDirectory(), "app").getPath();
    }

    @Override
    public boolean isAnyMonitoredAppPresent(HashSet<String> packageNames) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
