package com.lanrilor.tunnel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.Event;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent screens the tunnel opens: the system VPN consent (PermissionActivity), the SSO start
 * other apps call for a result (SSOStartActivity) and the client-certificate choice
 * (KeyChainActivity). Their answers reach the tunnel's state machine as events.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Used as VpnService's prepare result; answer() checks that this is the activity started for a
     * result.
     */
    private static final Intent SYSTEM_CONSENT = new Intent("com.android.vpndialogs.ConfirmDialog");
    private final List<Event> posted = new ArrayList<>();

    @Before
    public void setUp() {
        // Replaces the dispatcher's handler, so events are collected instead of driving the state
        // machine; they land only when the main looper idles.
        TunnelEventDispatcher.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                posted.add((Event) message.obj);
            }
        });
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    /**
     * Idles first, since events arrive through the handler; with nothing posted, get throws
     * IndexOutOfBoundsException.
     */
    private EventType lastPosted() {
        ShadowLooper.idleMainLooper();
        return posted.get(posted.size() - 1).getType();
    }

    private static ShadowActivity answer(Activity activity, int result) {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the started request off the shadow's list; with nothing started it is null and the
        // next line fails.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(SYSTEM_CONSENT.getAction(), asked.intent.getAction());
        shadow.receiveResult(asked.intent, result, null);
        return shadow;
    }

    private static ActivityController<SSOStartActivity> ssoStartBy(String caller) {
        ActivityController<SSOStartActivity> controller = Robolectric.buildActivity(SSOStartActivity.class);
        // Set before setup(), because onCreate runs inside setup() and checks the caller.
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.setup();
    }

    @Test
    public void vpnConsentAnswerReachesTheTunnel() {
        // A non-null prepare result means consent is not yet held, so the activity must ask; null,
        // as set further down, means it is held.
        ShadowVpnService.setPrepareResult(SYSTEM_CONSENT);
        PermissionActivity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        answer(granted, Activity.RESULT_OK);
        assertEquals(EventType.USER_PERMISSION_GRANTED, lastPosted());
        assertTrue(granted.isFinishing());

        // A fresh activity for the refusal, since the first one is already finishing.
        answer(Robolectric.buildActivity(PermissionActivity.class).setup().get(), Activity.RESULT_CANCELED);
        assertEquals(EventType.USER_PERMISSION_NOT_GRANTED, lastPosted());
    }

    @Test
    public void ssoStartAsksConsentAndAnswersTheCaller() {
        ShadowVpnService.setPrepareResult(SYSTEM_CONSENT);
        SSOStartActivity start = ssoStartBy("com.lanrilor.androidagent").get();
        Intent forwarded = shadowOf(start).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), forwarded.getComponent().getClassName());
        // FORWARD_RESULT passes PermissionActivity's result to the caller of SSOStartActivity,
        // which is why the start activity can finish at once.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(start.isFinishing());

        ShadowActivity permission = answer(Robolectric.buildActivity(PermissionActivity.class, forwarded).setup().get(),
                Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, permission.getResultCode());
        // The default is true, so false proves the flag was written.
        assertFalse(PreferenceStore.getInstance().getBoolean("FirstTimeAppLaunch", true));
        assertEquals(EventType.ONBOARDING_COMPLETE, lastPosted());
    }

    @Test
    public void ssoStartServesOnlyTheAgentAppsAndSkipsConsentHeld() {
        // A caller outside the agent apps gets RESULT_CANCELED, with nothing started.
        SSOStartActivity stranger = ssoStartBy("com.example.other").get();
        assertTrue(stranger.isFinishing());
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stranger).getResultCode());

        // Consent already held (e.g. an always-on VPN) on a first launch: onboarding ends here, once.
        ShadowVpnService.setPrepareResult(null);
        SSOStartActivity held = ssoStartBy("com.lanrilor.vmworkspace").get();
        // RESULT_FIRST_USER answers a caller whose consent is already held.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(held).getResultCode());
        assertNull(shadowOf(held).getNextStartedActivity());
        assertEquals(EventType.ONBOARDING_COMPLETE, lastPosted());
        // A second start by the same caller must not report onboarding again.
        ssoStartBy("com.lanrilor.vmworkspace");
        ShadowLooper.idleMainLooper();
        // One event across the whole test: the refused caller posted none.
        assertEquals(1, posted.size());
    }

    @Test
    public void clientCertificateChoiceReachesTheTunnel() throws Exception {
        Intent start = new Intent().putExtra("CERT_ALIAS_KEY", "corp-cert");
        KeyChainActivity activity = Robolectric.buildActivity(KeyChainActivity.class, start).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("corp-cert", chooser.getStringExtra("alias"));

        // The system chooser answers through the callback binder it was handed.
        IBinder response = chooser.getExtras().getBinder("response");
        // The callback interface is hidden API, so it is reached by reflection; asInterface wraps
        // the binder the activity put in the "response" extra, as the system chooser would.
        Object callback = ReflectionHelpers.callStaticMethod(Class.forName("android.security.IKeyChainAliasCallback$Stub"),
                "asInterface", ClassParameter.from(IBinder.class, response));
        // Answers with the alias the activity asked for.
        ReflectionHelpers.callInstanceMethod(callback, "alias", ClassParameter.from(String.class, "corp-cert"));
        assertEquals(EventType.CERT_PERMISSION_GRANTED, lastPosted());
        assertTrue(activity.isFinishing());
    }
}
