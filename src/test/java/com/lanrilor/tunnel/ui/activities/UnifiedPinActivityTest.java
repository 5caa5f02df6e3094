package com.lanrilor.tunnel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Unlock through the anchor app: the anchor's login screen answers, the lock is cleared and home
 * opens; with no PIN token to unlock, the lock is cleared and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnifiedPinActivityTest {

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void anchorLoginUnlocksAndOpensHome() {
        PreferenceStore.getInstance().putBoolean("AnchorAppLocked", true);
        // commit() writes synchronously, so the anchor package is in place before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("awSdkEnrolledAnchorAppPkgName", "com.lanrilor.androidagent").commit();
        UnifiedPinActivity pin = Robolectric.buildActivity(UnifiedPinActivity.class).setup().get();
        // The login screen is launched directly with 8, passed as it stands.
        pin.launchAnchorLogin(8);
        ShadowActivity.IntentForResult login = shadowOf(pin).getNextStartedActivityForResult();
        // The action is built from the anchor package stored above.
        assertEquals("com.lanrilor.androidagent.login.SDKAuthenticationActivity.INIT", login.intent.getAction());
        // Flags the login request as coming from another app.
        assertTrue(login.intent.getBooleanExtra("init_result_from_other_aw_app", false));

        shadowOf(pin).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so false shows the lock was cleared, not just never set.
        assertFalse(PreferenceStore.getInstance().getBoolean("AnchorAppLocked", true));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void withNoPinTokenTheLockIsClearedAndTheScreenCloses() throws Exception {
        PreferenceStore.getInstance().putBoolean("AnchorAppLocked", true);
        UnifiedPinActivity pin = Robolectric.buildActivity(UnifiedPinActivity.class).setup().get();
        // No app answers the token request: it ends after the policy's timeout.
        for (int i = 0; i < 600 && !pin.isFinishing(); i++) {
            // Up to 600 rounds of 50 ms, about 30 s; idling the main looper each round lets the
            // timeout's callback run.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(pin.isFinishing());
        assertFalse(PreferenceStore.getInstance().getBoolean("AnchorAppLocked", true));
        // Closing on the timeout opens nothing, home included.
        assertEquals(null, shadowOf(pin).getNextStartedActivity());
    }
}
