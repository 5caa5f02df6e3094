package com.lanrilor.tunnel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanrilor.sdk.appmonitor.AppsMonitor;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs every test in one process and keeps static state, while each test gets a new
 * application: the once-per-process singletons the tunnel keeps are dropped after each test.
 */
public final class ProcessState {
    private ProcessState() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(StateStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(AppsMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(Application.class, "installedInKnox", null);
        ReflectionHelpers.setStaticField(Application.class, "isOwnerApp", null);
        TunnelEventDispatcher dispatcher = TunnelEventDispatcher.getInstance();
        ReflectionHelpers.setField(dispatcher, "handler", null);
        ReflectionHelpers.<java.util.List<?>>getField(dispatcher, "pendingEvents").clear();
    }

    /** Installs an app on the device's package manager, with the given uid (0: none given). */
    public static void installApp(String packageName, int uid) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.uid = uid;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
