package com.lanrilor.login.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrilor.auth.saml.SamlLoginFragment;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.login.LoginApp;
import com.lanrilor.login.net.FetchEulaMessage;
import com.lanrilor.log.eventreporting.EventReporter;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.R;
import com.lanrilor.login.ui.fragments.TokenAuthFragment;
import com.lanrilor.qrcode.ui.QRCodeCaptureActivity;
import com.lanrilor.simplifiedenrollment.views.AWInputField;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.console.ConsoleServer;

/**
 * The login screens over the program's start-up and its SDK context, against the console stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApp.class)
public class LoginScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ConsoleServer console;

    @Before
    public void setUp() {
        // A fresh console per test; tearDown stops it, so no state carries from one test to the
        // next.
        console = ConsoleServer.start();
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);
    }

    @After
    public void tearDown() {
        console.stop();
        // Reset after the console stops, so the next test's startSdk begins from an unstarted
        // program.
        LoginApp.reset();
    }

    /** Runs the main looper until the condition holds, while the chains work on their queues. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s. Each round idles the main looper so that results
        // posted from the chains' queues are delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checks again after the loop, so a condition that never held fails the test instead of
        // passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idles first so a pending fragment transaction commits before the lookup. Returns null
        // when no fragment has the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The view must be an AWInputField; any other view fails the cast.
     */
    private static void enter(Activity activity, int field, String text) {
        ((AWInputField) activity.findViewById(field)).getEditText().setText(text);
    }

    @Test
    public void theServerUrlAndGroupIdAreCheckedWithTheConsole() throws Exception {
        console.groupIds.add("corp");
        SDKServerURLActivity screen = Robolectric.buildActivity(SDKServerURLActivity.class).setup().get();

        enter(screen, MenuIds.serverUrlField, console.host());
        // Only the server URL is filled in here, so the screen shows its error dialog and sends
        // nothing to the console.
        screen.findViewById(MenuIds.action).performClick();
        assertNotNull(dialog(screen, "error_info_dialog"));
        assertTrue(console.requests.isEmpty());

        // A group id the console doesn't list reaches the console, but the screen stays open.
        enter(screen, MenuIds.groupIdField, "other");
        screen.findViewById(MenuIds.action).performClick();
        await(() -> !console.requests.isEmpty());
        assertFalse(screen.isFinishing());

        // "corp" was added to the console's group ids above, so this attempt finishes the screen
        // with RESULT_OK.
        enter(screen, MenuIds.groupIdField, "corp");
        screen.findViewById(MenuIds.action).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * Email discovery. The console's discovery names the server without its port, which the stand-in
     * on its loopback port can't take, so this follows the screen's other way: an email the
     * discovery doesn't know leads to the server URL screen, whose result the screen hands on.
     */
    @Test
    public void anEmailTheDiscoveryDoesNotKnowLeadsToTheServerUrlScreen() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("emailDiscoveryHost", console.host()).commit();
        SDKEmailValidationActivity screen = Robolectric.buildActivity(SDKEmailValidationActivity.class).setup().get();

        enter(screen, MenuIds.emailField, "ann@unknown.example");
        screen.findViewById(MenuIds.action).performClick();
        // Ends when the screen starts another activity for a result, which here is the server URL
        // screen.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        // The email's domain goes out in the discovery request's query. String.valueOf turns a
        // request with no query into "null" rather than throwing.
        assertTrue(console.requests.stream().anyMatch(r -> String.valueOf(r.uri.getQuery()).contains("unknown.example")));
        ShadowActivity.IntentForResult server = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SDKServerURLActivity.class.getName(), server.intent.getComponent().getClassName());
        // A RESULT_OK from the server URL screen is passed on, and the email screen finishes with
        // it.
        shadowOf(screen).receiveResult(server.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The EULA the splash chain fetched, and the console and device token it is accepted with. */
    private SDKEulaActivity eulaScreen() throws Exception {
        // The Koin singleton, the same model instance the EULA screen reads.
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        model.setServerDetails(console.host());
        model.setHmacKey("device-key".getBytes());
        // The same HMAC key on both sides, so the console accepts the device's signed acceptance.
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".getBytes();
        console.eulaText = "Use it well.";
        console.eulaId = 7;
        // EULA id 7 matches console.eulaId, so the acceptance is recorded as "<device uid>:7".
        model.setEulaResponse(new FetchEulaMessage.EulaContent(new JSONObject().put("EulaId", 7).put("EulaText", "Use it well.")));
        return Robolectric.buildActivity(SDKEulaActivity.class).setup().get();
    }

    @Test
    public void anAcceptedEulaIsAcceptedAtTheConsole() throws Exception {
        SDKEulaActivity screen = eulaScreen();

        screen.findViewById(MenuIds.action).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(List.of(LanriLorDevice.getAwDeviceUid(app) + ":7"), console.eulaAcceptances);
    }

    @Test
    public void aDeclinedEulaIsRecordedAndClosesTheScreen() throws Exception {
        SDKEulaActivity screen = eulaScreen();

        // Declining finishes the screen synchronously, so no await is needed before the checks.
        screen.findViewById(MenuIds.secondaryAction).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(console.eulaAcceptances.isEmpty());
        // The refusal goes out as a reported event. Flushing sends it, and the await finds
        // "EULARefused" in a request body.
        EventReporter.flush();
        await(() -> console.requests.stream().anyMatch(r -> new String(r.body, StandardCharsets.UTF_8).contains("EULARefused")));
    }

    /** The login screen in login mode, for the group's login type at the console. */
    private SDKAuthenticationActivity loginScreen(SDKDataModel model, String authenticationType) {
        // The login screen reads the server, group and settings from the model, so they are set
        // before it is built.
        model.setServerDetails(console.host());
        model.setGroupId("corp");
        model.setSdkSettings(LoginApp.PASSCODE_POLICY);
        // Registers the device with the console before the screen asks for the group's login type.
        console.device(LanriLorDevice.getAwDeviceUid(app));
        console.authenticationType = authenticationType;
        return Robolectric.buildActivity(SDKAuthenticationActivity.class,
                new Intent(app, SDKAuthenticationActivity.class).putExtra("isLoginMode", true)).setup().get();
    }

    @Test
    public void theSamlLoginShowsTheProvidersPageAndSignsInWithTheTokenItRedirectsWith() throws Exception {
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        console.samlRedirectUrl = "https://idp.example/login";
        // The console exchanges authorization code "code-1" for user id 42.
        console.authorizationCodes.put("code-1", "42");
        SDKAuthenticationActivity screen = loginScreen(model, "Saml");

        await(() -> screen.getSupportFragmentManager().findFragmentById(MenuIds.fragmentContainer) instanceof SamlLoginFragment);
        // Idles once more so the SAML fragment's web view loads the provider's page.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = screen.findViewById(MenuIds.webView);
        assertEquals("https://idp.example/login", shadowOf(page).getLastLoadedUrl());
        // Returning true means the client handles the redirect itself. The token it carries is
        // then exchanged at the console, and the user id becomes 42.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "lanrilor://enroll?token=code-1"));

        await(() -> model.getUserId() == 42);
    }

    @Test
    public void theTokenLoginSignsInWithTheTypedToken() throws Exception {
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        console.authorizationCodes.put("code-7", "7");
        SDKAuthenticationActivity screen = loginScreen(model, "Token");

        await(() -> screen.getSupportFragmentManager().findFragmentById(MenuIds.fragmentContainer) instanceof TokenAuthFragment);
        shadowOf(Looper.getMainLooper()).idle();
        enter(screen, MenuIds.firstInput, "code-7");
        // The action button sits inside the nextAction view, so it is looked up there.
        screen.findViewById(MenuIds.nextAction).findViewById(MenuIds.action).performClick();

        await(() -> model.getUserId() == 7);
    }

    @Test
    public void aScannedQrCodeGivesTheServerAndGroupTheConsoleChecks() throws Exception {
        console.groupIds.add("corp");
        // Camera feature and permission are granted so that the QR button starts the capture
        // activity for a result.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SDKServerURLActivity> controller = Robolectric.buildActivity(SDKServerURLActivity.class).setup();
        SDKServerURLActivity screen = controller.get();

        screen.findViewById(MenuIds.qrCodeButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // Built from the screen's own capture intent, so the scanner's result answers that
        // request.
        QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, capture.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.qrCodeText)).setText("lanrilor://enroll?ServerURL=" + console.host() + "&gid=corp");
        scanner.findViewById(R.id.qrCodeUse).performClick();
        // Pause, deliver, resume: the platform delivers a result to a paused activity before it
        // resumes.
        controller.pause();
        shadowOf(screen).receiveResult(capture.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        controller.resume();

        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The group id from the QR code reaches the console in a request body.
        assertTrue(console.requests.stream().anyMatch(r -> new String(r.body, StandardCharsets.UTF_8).contains("corp")));
    }
}
