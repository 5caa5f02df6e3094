/*
 * Checks the app's start-up path under Robolectric. The manifest's Application must have started
 * Koin and set the SDK app context, and it must have queued a start of TunnelService. The launch
 * intent from mainActivityIntent must name SplashActivity, and that activity must stay open once
 * set up.
 */
package com.lanrilor.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.TunnelService;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.KoinContextHandler;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start job: the manifest's Application runs the SDK bootstrap (Koin, the SDK context), its
 * post-create hook starts the tunnel service, and the launch intent it builds opens the splash
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationBootsSdkStartsTunnelAndShowsLauncher() {
        // Robolectric creates the manifest's Application before the test body runs, so everything
        // it does in onCreate has already happened here.
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Application);
        assertNotNull(KoinContextHandler.INSTANCE.getOrNull());
        assertNotNull(BaseSdkApplication.getAppContext());

        // getNextStartedService takes the oldest queued service start; if the Application queued
        // none it returns null and the next line fails on getComponent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TunnelService.class.getName(), started.getComponent().getClassName());

        Intent launch = ((Application) app).mainActivityIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so isFinishing is false
        // only if none of those steps finished the splash screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
    }
}
