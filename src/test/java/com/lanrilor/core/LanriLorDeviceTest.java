package com.lanrilor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanriLorDeviceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceUidIsStableAcrossCalls() {
        String uid = LanriLorDevice.getAwDeviceUid(context);

        // The derived uid is 32 characters and the same on each call.
        assertEquals(32, uid.length());
        assertEquals(uid, LanriLorDevice.getAwDeviceUid(context));
    }

    @Test
    public void uidFromTheAgentWinsUntilReset() {
        String derived = LanriLorDevice.getAwDeviceUid(context);
        // A saved uid overrides the derived one.
        LanriLorDevice.saveDeviceUid(context, "AGENT-UID");

        assertTrue(LanriLorDevice.isDeviceUDIDInitialized(context));
        assertEquals("AGENT-UID", LanriLorDevice.getAwDeviceUid(context));
        LanriLorDevice.resetDeviceUuid(context);
        assertFalse(LanriLorDevice.isDeviceUDIDInitialized(context));
        // After the reset, the derived uid returns unchanged.
        assertEquals(derived, LanriLorDevice.getAwDeviceUid(context));
    }
}
