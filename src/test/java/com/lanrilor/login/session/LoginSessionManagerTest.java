/*
 * Runs the session manager against LoginApp's SDK start with a five-minute passcode timeout and
 * collects timeout broadcasts through a local receiver. setUp marks the user logged in, so each
 * test's lock shows as that flag turning false. Time moves with the main looper's idleFor. Clock
 * changes are simulated by rewriting the stored delta between wall time and elapsed time, then
 * sending a system time-changed broadcast. tearDown clears the session, settings and Koin state
 * through LoginApp.reset.
 */
package com.lanrilor.login.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.login.LoginApp;
import com.lanrilor.login.TimeChangeReceiver;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.taskqueue.DefaultTasks;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

/**
 * The session manager's timeout, lock and SSO gate, and the clock-change lock, over the program's
 * start-up (LoginApp), its SDK context and data model, with a passcode policy in the SDK settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApp.class)
public class LoginSessionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions seen by the receiver, in arrival order; only the timeout action is registered.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private SDKDataModel model;

    @Before
    public void setUp() {
        // The policy's PasscodeTimeout of 300 seconds is what the timeout test measures against.
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);
        model = KoinJavaComponent.get(SDKDataModel.class);
        model.setUserLoggedIn(true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.lanrilor.core.AUTHENTICATION_TIME_OUT"));
    }

    @After
    public void tearDown() {
        LoginApp.reset();
    }

    /**
     * Advances the looper's clock by the duration and runs every task due within it.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void timeChanged() {
        // Sent as a system broadcast, not a local one, and the zero idle delivers it to the
        // receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(Duration.ZERO);
    }

    @Test
    public void aClockChangeOfMoreThanTenSecondsLocksTheSession() throws Exception {
        // A stored delta of boot time minus 5000 reads as a 5-second clock jump, which keeps the
        // session; minus 60000, a 60-second jump, locks it.
        long bootTime = new TimeChangeReceiver().getBootTimeMillis();
        SdkContextHolder.current().getSettingsPreferences().edit().putLong("delta_between_realtime_elapsedtime", bootTime - 5000).commit();

        timeChanged();
        // Waiting on a task submitted here lets work the receiver queued on DefaultTasks run
        // before the check.
        DefaultTasks.submit(() -> true).get();
        assertTrue(model.isUserLoggedIn());

        SdkContextHolder.current().getSettingsPreferences().edit().putLong("delta_between_realtime_elapsedtime", bootTime - 60000).commit();
        timeChanged();
        DefaultTasks.submit(() -> true).get();
        assertFalse(model.isUserLoggedIn());
    }

    @Test
    public void theSessionTimesOutAfterThePolicysTimeoutAndLocks() {
        LoginSessionManager.getInstance(app).resetAuthTimer();

        // Four minutes is under the five-minute timeout, so there is no broadcast yet.
        idle(Duration.ofMinutes(4));
        assertTrue(broadcasts.isEmpty());
        assertTrue(model.isUserLoggedIn());

        // Six minutes in total passes the timeout: exactly one timeout broadcast arrives, and the
        // user is logged out.
        idle(Duration.ofMinutes(2));
        assertEquals(List.of("com.lanrilor.core.AUTHENTICATION_TIME_OUT"), broadcasts);
        assertFalse(model.isUserLoggedIn());
    }


    /** The screens the host started, in any order. */
    private List<String> started(Activity host) {
        // Each call drains the shadow's queue of started activities, so it returns only screens
        // started since the previous call.
        List<String> screens = new ArrayList<>();
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            screens.add(next.getComponent().getShortClassName());
        }
        return screens;
    }

    @Test
    public void withoutAValidSessionTheSsoModeDecidesTheLoginScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginSessionManager manager = LoginSessionManager.getInstance(app);

        // With the default authentication mode, no screen opens.
        manager.startSession(host);
        assertFalse(manager.isSsoSessionValid());
        assertEquals(List.of(), started(host));

        SdkContextHolder.current().getDefaultPreferences().edit().putString("authentication_mode", "standAlone").commit();
        // In standAlone mode the login screen opens; the names are compared as a set, so a
        // repeated start of the same screen does not fail the check.
        manager.startSession(host);
        assertFalse(manager.isSsoSessionValid());
        assertEquals(Set.of("com.lanrilor.login.ui.activity.SDKAuthenticationActivity"),
                new HashSet<>(started(host)));
    }
}
