package com.lanrilor.tunnel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import standin.console.ConsoleServer;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.SecureKeyStore;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDK start-up of the tunnel, as its Application starts it with no key of its own: with an enrolled
 * anchor app the SDK context opens with the device's key, the managed-app chain runs against the
 * console and the managed configuration is announced as fetched; a locked anchor app is recorded as
 * such, and the configuration is announced all the same.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTaskTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private AnchorService anchor;
    private ConsoleServer console;
    private final List<String> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void deviceKeystore() {
        // Installed once per class, before any setUp touches keys.
        ProcessState.installDeviceKeystore();
    }

    @Before
    public void setUp() {
        console = ConsoleServer.start();
        SdkStart.INSTANCE.signAsTestBuild(app);
        anchor = new AnchorService().install(app);
        anchor.enrolled = true;
        // Registered before the task runs, so the single announcement is counted; the filter
        // admits only "AppConfigFetched", so the list holds nothing else.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("AppConfigFetched"));
    }

    @After
    public void tearDown() {
        console.stop();
        ProcessState.reset();
    }

    @Test
    public void enrolledAnchorLeadsToConfigFetched() throws Exception {
        anchor.enrollmentStatus = 1;
        anchor.serverName = console.host();
        anchor.groupId = "corp";
        // The anchor hands out "device-key" under the device uid, and the console holds the same
        // bytes, so the chain's signed requests pass.
        anchor.configValues.put(LanriLorDevice.getAwDeviceUid(app), "device-key");
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".getBytes();
        console.secureChannel = true;
        console.channelSecurity = "NONE";
        // The console's channel root is put in the app's files directory before the task starts,
        // so it is in place when the secure channel opens.
        Files.writeString(new File(app.getFilesDir(), "awroot.pem").toPath(), console.channelRootPem());
        // Its ShowDataUsage parm is what the ShowDataUsage assertion below reads back.
        console.settingsDocuments.put("32", "<wap-provisioningdoc id=\"1\" name=\"SDK\"><characteristic uuid=\"t1\" type=\"com.lanrilor.tunnel\">"
                + "<parm name=\"ShowDataUsage\" value=\"true\"/></characteristic></wap-provisioningdoc>");
        new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()).call();
        // The managed-app chain runs on the SDK's own threads.
        for (int i = 0; i < 200 && broadcasts.isEmpty(); i++) {
            // At most 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s of wall
            // clock; the loop stops at the first broadcast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        assertTrue(anchor.profileListeners.containsAll(Arrays.asList("com.lanrilor.android.vpn", "com.lanrilor.android.androidwork.tunnel")));
        SDKContext sdk = SdkContextHolder.getInstance();
        assertNotEquals(SDKContext.State.IDLE, sdk.getState());
        assertFalse(sdk.getSettings().getIdentifier().isEmpty());
        assertTrue(PreferenceStore.getInstance().getBoolean("AppConfigFetched"));
        assertTrue(PreferenceStore.getInstance().getBoolean("ShowDataUsage"));
        // Exactly one: the configuration is announced once, not per chain step.
        assertEquals(1, broadcasts.size());
        assertFalse(PreferenceStore.getInstance().getBoolean("AnchorAppLocked"));
        // At the next start the device's key opens the same store.
        ReflectionHelpers.setStaticField(CryptoStore.class, "instance", null);
        // Succeeds only if the rebuilt store finds the key the run saved, not just one held in
        // memory.
        assertTrue(SecureKeyStore.getInstance(app).hasKey());
    }

    @Test
    public void lockedAnchorIsRecorded() {
        // Only the status differs from setUp; no console or key is set up, since this path gets by
        // without them.
        anchor.enrollmentStatus = 2;
        new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()).call();
        // One idle is enough: there is no wait for the SDK's threads here, unlike the enrolled
        // case.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceStore.getInstance().getBoolean("AnchorAppLocked"));
        // Waiting screens are released all the same, to go on with defaults.
        assertEquals(1, broadcasts.size());
    }
}
