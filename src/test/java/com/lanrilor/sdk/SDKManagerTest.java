/*
 * Tests SDKManager's link to the anchor app, using an AnchorService installed into the Robolectric
 * app whose public fields decide what it reports: enrolment, status JSON, profiles, passcode and
 * SSO state. Each test binds through SDKManager.init or refreshBinding and reads values through
 * the manager. tearDown calls deinit so the binding does not carry into the next test. Other tests
 * cover SSO prompts, sent as activity-for-result intents, the health-check result receiver and
 * profile-change callbacks.
 */
package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.lanrilor.sdk.profile.ProfileCounters;
import com.lanrilor.sdk.profile.ProfileSettingsCallback;
import com.lanrilor.sdk.profile.ProfileState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.anchor.AnchorService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKManagerTest {
    private Application app;
    private AnchorService anchor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs the anchor in the app before any test binds, so init finds a service to connect
        // to. Tests that remove its package cover the case where it is missing.
        anchor = new AnchorService().install(app);
    }

    @After
    public void tearDown() throws LanriLorSDKException {
        SDKManager.deinit();
    }

    /**
     * Runs the call and passes only if it throws LanriLorSDKException with the expected status
     * code. A normal return fails the test, and the AssertionError from fail is not caught.
     */
    private static void assertFails(SDKStatusCode expected, ThrowingCall call) {
        try {
            call.run();
            fail("expected " + expected);
        } catch (LanriLorSDKException e) {
            assertEquals(expected, e.getStatusCode());
        }
    }

    /**
     * Lets lambdas and method references that throw the SDK's checked exception be passed to
     * assertFails.
     */
    interface ThrowingCall {
        void run() throws LanriLorSDKException;
    }

    @Test
    public void initBindsToTheEnrolledAnchorAndMapsItsReplies() throws Exception {
        anchor.enrolled = true;
        anchor.anchorStatus = "{\"major\":2,\"minor\":5}";
        anchor.loggingSettings = "{\"enabled\":true,\"mode\":0}";
        anchor.enrollmentState = "DEVICE_OWNER";
        anchor.enrollmentStatus = 2;

        SDKManager manager = SDKManager.init(app);

        assertTrue(manager.isEnrolled());
        assertEquals(AnchorService.PACKAGE, SDKManager.getCurrentEnrolledAnchorAppPackage(app));
        // After init, removedProfiles holds exactly the app's own package, so init asked the
        // anchor once to drop this app's profiles.
        assertEquals(Collections.singletonList(app.getPackageName()), anchor.removedProfiles);
        assertTrue(anchor.profileListeners.contains("LoggingSettingsV2"));
        ProfileCounters status = manager.getAnchorAppStatus();
        assertEquals(2, status.getMajor());
        assertEquals(5, status.getMinor());
        ProfileState logging = manager.getLoggingSettings();
        assertTrue(logging.isEnabled());
        // The anchor sent mode 0, yet getModeCode gives 6, so the manager maps the anchor's mode
        // value to a code of its own instead of passing it on.
        assertEquals(6, logging.getModeCode());
        assertEquals(AnchorAppEnrollmentState.DEVICE_OWNER, manager.getAnchorAppEnrollmentStatus());
        assertEquals(2, manager.getAnchorAppState());
        // The enrolment state is read from the anchor again on each call; a name the manager does
        // not recognise maps to UNKNOWN instead of failing.
        anchor.enrollmentState = "SOMETHING_NEW";
        assertEquals(AnchorAppEnrollmentState.UNKNOWN, manager.getAnchorAppEnrollmentStatus());
    }

    @Test
    public void anUnenrolledAnchorIsForgottenAndGivesNoProfile() throws Exception {
        // A package remembered from before, while anchor.enrolled is left unset and isEnrolled
        // then reads false.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("awSdkEnrolledAnchorAppPkgName", AnchorService.PACKAGE).commit();

        SDKManager manager = SDKManager.init(app);

        assertFalse(manager.isEnrolled());
        // The remembered package is cleared to an empty string, and profile reads then fail with
        // the empty-response status.
        assertEquals("", SDKManager.getCurrentEnrolledAnchorAppPackage(app));
        assertFails(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE, manager::getApplicationProfile);
    }

    @Test
    public void enrollmentDetailsAndProfilesAreGivenOnlyWhileEnrolled() throws Exception {
        anchor.enrolled = true;
        anchor.serverName = "console.example";
        anchor.groupId = "group1";
        anchor.activationCode = "code1";
        anchor.profilesByType.put("com.lanrilor.android.vpn", Collections.singletonList("{\"uuid\":\"p1\"}"));
        SDKManager manager = SDKManager.init(app);

        assertEquals("console.example", manager.getServerName());
        assertEquals("group1", manager.getGroupId());
        assertEquals("code1", manager.getSecureAppInfo().getAppCode());
        assertEquals(Collections.singletonList("{\"uuid\":\"p1\"}"), manager.getProfileJSONByType("com.lanrilor.android.vpn"));
        // No password was set on the anchor, so reading it fails with the empty-response status.
        assertFails(SDKStatusCode.SDK_SERVICE_EMPTY_RESPONSE, () -> manager.getSecureAppInfo().getPassword());

        // Changed after init: each later call asks the anchor again. The string getters then fail
        // with not-enrolled, while the profile list comes back empty instead of throwing.
        anchor.enrolled = false;
        assertFails(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED, manager::getServerName);
        assertFails(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED, manager::getGroupId);
        assertFails(SDKStatusCode.SDK_RES_DEVICE_NOT_ENROLLED, () -> manager.getSecureAppInfo().getAppCode());
        assertTrue(manager.getProfileJSONByType("com.lanrilor.android.vpn").isEmpty());
    }

    @Test
    public void theAnchorValidatesItsUsersPasscode() throws Exception {
        anchor.enrolled = true;
        anchor.passcode = "1357";
        SDKManager manager = SDKManager.init(app);

        assertTrue(manager.validatePasscode("1357"));
        assertFalse(manager.validatePasscode("2468"));
    }

    @Test
    public void refreshBindingRebindsDeinitUnbindsAndVersionGatesFollowTheAnchor() throws Exception {
        SDKManager.init(app);
        // Set after the first bind; the manager that refreshBinding returns must then report
        // version 10.
        anchor.apiVersion = 10;

        SDKManager manager = SDKManager.refreshBinding(app);

        assertEquals(10, manager.getAPIVersion());
        // With the anchor at API version 10, the enrolment-status call is refused as not available
        // with this anchor app.
        assertFails(SDKStatusCode.SDK_RES_METHOD_NOT_AVAILABLE_WITH_ANCHOR_APP, manager::getAnchorAppEnrollmentStatus);

        SDKManager.deinit();
        assertFalse(SDKManager.isServiceConnected());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void initFailsWithoutATrustedAnchor() throws Exception {
        // With the anchor package uninstalled, init throws the service-not-available status and
        // leaves nothing connected.
        shadowOf(app.getPackageManager()).removePackage(AnchorService.PACKAGE);
        assertFails(SDKStatusCode.SDK_RES_DEVICE_SERVICE_NOT_AVAILABLE, () -> SDKManager.init(app));
        assertFalse(SDKManager.isServiceConnected());
    }

    @Test
    public void ssoSessionPromptsTheAnchorLoginOnlyWhenTheSessionIsInvalid() throws Exception {
        anchor.enrolled = true;
        SDKManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // With SSO off on the anchor the result is SSO_MODE_DISABLED. A valid session gives
        // SUCCESS and starts no activity.
        assertEquals(SsoSessionReturnCode.SSO_MODE_DISABLED, SDKManager.validateSSOSession(activity));
        anchor.ssoEnabled = true;
        anchor.ssoSessionValid = true;
        assertEquals(SsoSessionReturnCode.SUCCESS, SDKManager.validateSSOSession(activity));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        anchor.ssoSessionValid = false;
        // An invalid session starts the anchor's SSO login for a result. The intent targets the
        // anchor package explicitly, carries the app's package as PackageName and uses
        // LOGIN_PASSCODE_REQUEST as its request code.
        assertEquals(SsoSessionReturnCode.AUTH_IN_PROGRESS, SDKManager.validateSSOSession(activity));
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SDKManager.LOGIN_PASSCODE_REQUEST, prompt.requestCode);
        assertEquals(AnchorService.SSO_LOGIN_ACTION, prompt.intent.getAction());
        assertEquals(AnchorService.PACKAGE, prompt.intent.getPackage());
        assertEquals(app.getPackageName(), prompt.intent.getStringExtra("PackageName"));
    }

    @Test
    public void ssoPromptsNeedTheAnchorApp() throws Exception {
        SDKManager.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // validateSSOAuthentication prompts even though this test never sets enrolled. Its intent
        // asks for credentials only and carries authentication type 2.
        assertEquals(SsoSessionReturnCode.AUTH_IN_PROGRESS, SDKManager.validateSSOAuthentication(activity, 2));
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(prompt.getBooleanExtra("validateCredentialsOnly", false));
        assertEquals(2, prompt.getIntExtra("authenticationType", -1));

        // Once the anchor package is gone, the session-ending call reports
        // BROKER_APP_NOT_AVAILABLE instead of prompting.
        shadowOf(app.getPackageManager()).removePackage(AnchorService.PACKAGE);
        assertEquals(SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE, SDKManager.endSSOSessionAndPromptPasscod(activity));
    }

    @Test
    public void anAuthHealthResultReachesTheReceiversListener() {
        List<String> calls = new ArrayList<>();
        AuthHealthCheckResultReceiver receiver = new AuthHealthCheckResultReceiver(new AuthHealthCheckResultReceiver.Listener() {
            @Override
            public void onSuccess(Bundle bundle) {
                calls.add("success");
            }

            @Override
            public void onFailure(Bundle bundle) {
                calls.add("failure");
            }
        });

        // Result code 0 reaches onSuccess and 1 reaches onFailure, in that order, even with a null
        // bundle.
        receiver.send(0, null);
        receiver.send(1, null);

        assertEquals(Arrays.asList("success", "failure"), calls);
    }

    @Test
    public void aRegisteredCallbackHearsWhichSettingsAProfileUpdateChanged() throws Exception {
        anchor.enrolled = true;
        anchor.sdkProfile = "{\"groups\":[{\"type\":\"Restrictions\",\"settings\":[{\"name\":\"copy\",\"value\":\"0\"}]}]}";
        ProfileUpdateManager profiles = ProfileUpdateManager.getInstance(SDKManager.init(app));
        List<Map<String, Set<String>>> changes = new ArrayList<>();
        ProfileSettingsCallback callback = (profile, settings) -> changes.add(settings); // kept: the map holds it weakly
        profiles.registerProfileSettingsCallback(callback, new Handler(Looper.getMainLooper()));

        // Only the value of copy changes, from 0 to 1, so after notifyProfileChanged the callback
        // should name just the Restrictions group and that one setting.
        anchor.sdkProfile = anchor.sdkProfile.replace("\"0\"", "\"1\"");
        profiles.notifyProfileChanged();
        // The callback was registered with a main-looper Handler, so it runs only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Collections.singletonMap("Restrictions", Collections.singleton("copy"))), changes);
    }
}
