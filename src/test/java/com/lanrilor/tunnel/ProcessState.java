package com.lanrilor.tunnel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrilor.sdk.appmonitor.AppsMonitor;
import standin.keystore.AndroidKeyStoreProvider;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs every test in one process and keeps static state, while each test gets a new
 * application: the once-per-process singletons the tunnel keeps are dropped after each test.
 */
public final class ProcessState {
    private ProcessState() {
    }

    public static void reset() {
        // The fields are found by name. If one is renamed, setStaticField throws and teardown
        // fails.
        ReflectionHelpers.setStaticField(StateStore.class, "instance", null);
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(AppsMonitor.class, "instance", null);
        // These flags go back to null, so the next test's application finds them unset.
        ReflectionHelpers.setStaticField(Application.class, "installedInKnox", null);
        ReflectionHelpers.setStaticField(Application.class, "isOwnerApp", null);
        // The dispatcher singleton itself is kept. Only its handler, which was built on an earlier
        // test's looper, and its queued events are dropped.
        TunnelEventDispatcher dispatcher = TunnelEventDispatcher.getInstance();
        ReflectionHelpers.setField(dispatcher, "handler", null);
        // getField returns the dispatcher's own list, so clear() empties it in place.
        ReflectionHelpers.<java.util.List<?>>getField(dispatcher, "pendingEvents").clear();
    }

    /** The device's Android keystore (the host's part), installed before the Application starts. */
    public static void installDeviceKeystore() {
        // addProvider appends at the lowest priority. It returns -1 and changes nothing if a
        // provider with the same name is already installed.
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** The types of the events the tunnel dispatches from now on, in order, as the main looper delivers them. */
    public static List<EventType> recordEventTypes() {
        List<EventType> posted = new ArrayList<>();
        // The recording handler runs on the main looper, so the list fills only when a test idles
        // that looper.
        TunnelEventDispatcher.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Every dispatched message must carry an Event in obj; anything else throws
                // ClassCastException here.
                posted.add(((TunnelEventsContract.Event) message.obj).getType());
            }
        });
        return posted;
    }

    /** Installs an app on the device's package manager, with the given uid (0: none given). */
    public static void installApp(String packageName, int uid) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.uid = uid;
        // This registers the package with Robolectric's package manager, so lookups by name or uid
        // find it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
