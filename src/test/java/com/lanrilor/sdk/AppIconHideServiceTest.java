package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The anchor's hide and unhide requests, delivered to the service the manifest names for them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppIconHideServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void deliver(String action) {
        Intent request = new Intent(app.getPackageName() + action).setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(request, 0);
        assertEquals(AppIconHideService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(AppIconHideService.class, request).create().get().onHandleWork(request);
    }

    private List<ResolveInfo> launcherEntries() {
        return AppIconHideService.queryLauncherActivities(app, app.getPackageName());
    }

    @Test
    public void aHiddenLauncherEntryComesBackOnUnhide() {
        deliver(".HIDE_ICON");
        assertTrue(launcherEntries().isEmpty());

        deliver(".UNHIDE_ICON");
        assertEquals("com.lanrilor.tunnel.ui.activities.SplashActivity", launcherEntries().get(0).activityInfo.name);
    }
}
