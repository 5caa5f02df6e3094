package com.lanrilor.tunnel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanrilor.privacy.ui.AWPrivacyMainActivity;
import com.lanrilor.sdk.SsoSessionReturnCode;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.ui.activities.main.HomeActivity;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

/**
 * Launch routing and the welcome screen, from the program's start: the splash screen cleans old
 * shared logs, waits for the SDK's "AppConfigFetched" broadcast, then opens welcome, the privacy
 * consent or home; onboarding complete reaches the tunnel once.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Cast to the tunnel's own Application class, which the runner must supply for getVpnClient
     * below.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();
    private List<EventType> posted;

    @Before
    public void setUp() {
        // AsyncTasks run inline, so the log cleanup is done by the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        posted = ProcessState.recordEventTypes();
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Takes the intent off the list; null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashCleansOldLogsAndWaitsForConfigBeforeWelcome() throws Exception {
        File old = new File(app.getFilesDir(), "vmware/tunnel/sharedLogFiles/TunnelBasic.log");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(old.exists());
        // Nothing started yet: the splash waits for the config broadcast.
        assertNull(nextStarted());

        // The SDK's start ends (here without an anchor app): the config counts as fetched.
        app.getVpnClient().onInitFinished(SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE);
        ShadowLooper.idleMainLooper();
        assertEquals(WelcomeActivity.class.getName(), nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void welcomeContinuesThroughPrivacyConsentToHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_continue).performClick();
        // The key is spelt as the code stores it; a corrected spelling would read another key.
        assertTrue(PreferenceStore.getInstance().getBoolean("WelcomScreenShown"));

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(AWPrivacyMainActivity.class.getName(), consent.getComponent().getClassName());
        AWPrivacyMainActivity privacy = Robolectric.buildActivity(AWPrivacyMainActivity.class, consent).setup().get();
        privacy.findViewById(com.lanrilor.privacy.R.id.privacy_action_button).performClick();
        ShadowLooper.idleMainLooper();
        // Analytics are not barred by policy, so the data-sharing question follows: yes.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK removes the onboarding screens, so back does not return to them.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(welcome.isFinishing());
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertTrue(prefs.getBoolean("PrivacyScreenShown"));
        // The default is true, so false shows that the yes answer was written.
        assertFalse(prefs.getBoolean("DiagnosticOptOut", true));
        assertEquals(List.of(EventType.ONBOARDING_COMPLETE), posted);
    }

    @Test
    public void splashRoutesByWhatOnboardingHasShown() {
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Preset, so the splash routes at once instead of waiting for the broadcast.
        prefs.putBoolean("AppConfigFetched", true);
        prefs.putBoolean("WelcomScreenShown", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Welcome has been shown but privacy has not, so privacy consent comes next.
        assertEquals(AWPrivacyMainActivity.class.getName(), nextStarted());

        // A policy that hides the privacy dialog goes straight home; onboarding is reported once.
        prefs.putBoolean("DisplayPrivacyDialog", false);
        // Two splashes give two home starts, each taken once below, but only one
        // ONBOARDING_COMPLETE.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertEquals(HomeActivity.class.getName(), nextStarted());
        assertEquals(List.of(EventType.ONBOARDING_COMPLETE), posted);
    }
}
