/*
 * Checks the app monitor under Robolectric in two ways. The first test shows the order it needs:
 * initialize it with a handler on the main looper, then query it. A second initialize call throws
 * IllegalStateException. The lifecycle helper then reports a watched package as present only when
 * the package manager lists it. The second test builds a monitor directly and expects no change to
 * be found while nothing is monitored.
 */
package com.lanrilor.sdk.appmonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppsMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void monitorStartsOnceAndSeesInstalledApps() {
        AppsMonitor.initialize(context, new Handler(Looper.getMainLooper()));
        try {
            AppsMonitor.initialize(context, new Handler(Looper.getMainLooper()));
            fail("a second start must be refused");
        } catch (IllegalStateException expected) {
            // started once only
        }

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.monitored";
        // Registers the package with Robolectric's shadow package manager, so the LifecycleInfo
        // created on the next line finds it installed.
        Shadows.shadowOf(context.getPackageManager()).installPackage(installed);
        LifecycleInfo system = new LifecycleInfo(context);

        // One present name in the set is enough for true; a set holding only absent names gives
        // false.
        assertTrue(system.isAnyMonitoredAppPresent(new HashSet<>(Arrays.asList("com.example.absent", "com.example.monitored"))));
        assertFalse(system.isAnyMonitoredAppPresent(new HashSet<>(Arrays.asList("com.example.absent"))));
    }

    @Test
    public void theChangeCheckFindsNoAppWhileNoneIsMonitored() {
        AppsMonitorImpl monitor = new AppsMonitorImpl(new LifecycleInfo(context), new Handler(Looper.getMainLooper()));
        assertFalse(monitor.hasMonitoredAppsChanged());
    }
}
