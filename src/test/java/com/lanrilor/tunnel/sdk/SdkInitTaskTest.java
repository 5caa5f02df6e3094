package com.lanrilor.tunnel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import standin.anchor.AnchorService;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDK start-up of the tunnel: with an enrolled anchor app the SDK context is set up and the
 * managed configuration is announced as fetched; a locked anchor app is recorded as such, and the
 * configuration is announced all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkInitTaskTest {
    private AnchorService anchor;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        anchor = new AnchorService().install(RuntimeEnvironment.getApplication());
        anchor.enrolled = true;
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("AppConfigFetched"));
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void enrolledAnchorLeadsToConfigFetched() throws InterruptedException {
        anchor.enrollmentStatus = 1;
        anchor.deviceUid = "device-1";
        new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()).call();
        // The managed-app chain runs on the SDK's own threads; without a passcode-opened key store
        // it ends in the fallback that releases the waiting screens with the default settings.
        for (int i = 0; i < 200 && broadcasts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        assertTrue(anchor.profileListeners.containsAll(Arrays.asList("com.lanrilor.android.vpn", "com.lanrilor.android.androidwork.tunnel")));
        assertTrue(PreferenceStore.getInstance().getBoolean("AppConfigFetched"));
        assertEquals(1, broadcasts.size());
        assertFalse(PreferenceStore.getInstance().getBoolean("AnchorAppLocked"));
    }

    @Test
    public void lockedAnchorIsRecorded() {
        anchor.enrollmentStatus = 2;
        new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()).call();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceStore.getInstance().getBoolean("AnchorAppLocked"));
        // Waiting screens are released all the same, to go on with defaults.
        assertEquals(1, broadcasts.size());
    }
}
