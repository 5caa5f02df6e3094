package com.lanrilor.tunnel;

import com.lanrilor.sdk.appmonitor.AppsMonitor;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.util.PreferenceStore;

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
}
