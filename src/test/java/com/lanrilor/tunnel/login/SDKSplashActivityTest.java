package com.lanrilor.tunnel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrilor.apteligent.AWApteligentService;
import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.LoginApp;
import com.lanrilor.login.ui.activity.SDKSplashActivity;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.SdkInitTask;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.ui.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.anchor.AnchorService;
import standin.console.ConsoleServer;

/**
 * The login splash over the SDK's login splash chain, in the tunnel app (the host the chain needs:
 * it registers the app with the anchor), after the tunnel's own SDK start, against the console
 * stand-in: an enrolled app's login ends with RESULT_OK and opens the app, a failed step shows its
 * dialog. Each step's screen: {@link TunnelLoginTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKSplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConsoleServer console;
    private ActivityController<SDKSplashActivity> splash;

    @BeforeClass
    public static void deviceKeystore() {
        // Installed once for the class, before any test builds SDK state.
        ProcessState.installDeviceKeystore();
    }

    @Before
    public void setUp() {
        console = ConsoleServer.start();
        SdkStart.INSTANCE.signAsTestBuild(app);
    }

    @After
    public void tearDown() {
        console.stop();
        // The console is stopped first, then process and login state are reset so the next test
        // starts without this one's enrollment.
        ProcessState.reset();
        LoginApp.reset();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checked once before any idling, so an already met condition returns without running the
        // main looper.
        boolean met = condition.getAsBoolean();
        // Up to 200 rounds 25 ms apart, about 5 seconds, idling the main looper each round so
        // posted work runs; the assertion fails if the condition is never met.
        for (int i = 0; i < 200 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    static void enter(Activity screen, int field, String text) {
        ((AWInputField) screen.findViewById(field)).getEditText().setText(text);
    }

    /** The tunnel's SDK start as its service runs it, with the enrolled anchor app pointing at the console. */
    static void startSdk(Application app, ConsoleServer console) throws InterruptedException {
        AnchorService anchor = new AnchorService().install(app);
        // The SDK start reads the anchor's enrollment, so these are set before the task runs:
        // enrolled with status 1, pointing at the console's host in group "corp".
        anchor.enrolled = true;
        anchor.enrollmentStatus = 1;
        anchor.serverName = console.host();
        anchor.groupId = "corp";
        new SdkInitTask(BaseSdkApplication.getInstance().getVpnClient()).call();
        // The app config arrives after the task's call returns; the AppConfigFetched flag marks
        // it.
        await(() -> PreferenceStore.getInstance().getBoolean("AppConfigFetched"));
    }

    /** SDK settings without a passcode: the login ends with the chain, no screen of its own. */
    private static final String NO_PASSCODE = "<wap-provisioningdoc id=\"1\" name=\"SDK\">"
            + "<characteristic uuid=\"p1\" type=\"PasscodePoliciesV2\"><parm name=\"AuthenticationType\" value=\"0\"/>"
            + "</characteristic></wap-provisioningdoc>";

    /** The app as after its enrollment: the server details and the app's registration are held. */
    private SDKContext enrolled() throws InterruptedException {
        startSdk(app, console);
        SDKContext sdk = SdkContextHolder.current();
        // AuthenticationType 0 leaves the chain without a passcode step.
        sdk.getSdkSettings().loadSettings(NO_PASSCODE);
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        model.setServerDetails(console.host());
        model.setGroupId("corp");
        // The same bytes the first test gives the console's device record; the second test gives
        // the console none, which is what fails its EULA step.
        model.setHmacKey("device-key".getBytes());
        return sdk;
    }

    @Test
    public void anEnrolledAppLogsInThroughTheWholeChainAndTheSplashReturnsOkAndOpensTheApp() throws Exception {
        SDKContext sdk = enrolled();
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".getBytes();
        // The context starts locked, so the login has to unlock it; the assertions after the
        // splash check it no longer is.
        sdk.onAnchorAppLocked(app);
        // The SDK's analytics service that the login binds, as its manifest entry declares it.
        Intent analytics = new Intent("com.vmware.apteligentAwService").setPackage(app.getPackageName());
        // Maps the intent to a bound instance of the service, so the login's bind gets its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(analytics, new ComponentName(app, AWApteligentService.class),
                Robolectric.setupService(AWApteligentService.class).onBind(analytics));

        splash = Robolectric.buildActivity(SDKSplashActivity.class).setup();
        // The splash finishes on its own once the chain ends.
        await(splash.get()::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());
        // The login success is reported to the SDK context, which the login moves on to configured.
        assertFalse(sdk.isLocked());
        assertEquals(SDKContext.State.CONFIGURED, sdk.getState());
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), main.getComponent().getClassName());
        // The opened app learns of the finished enrollment through this extra.
        assertTrue(main.getBooleanExtra("SDKEnrollmentStatus", false));
    }

    @Test
    public void aFailedStepShowsItsDialogAndCancellingItReportsTheFailure() throws Exception {
        enrolled();
        // The console doesn't know this device, so the chain's EULA check fails.
        List<Integer> codes = new ArrayList<>();
        // With a null handler the receiver is called on the thread that sends, so codes fill in
        // without idling a looper.
        Intent start = new Intent(app, SDKSplashActivity.class).putExtra("SDKEnrollmentReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                codes.add(code);
            }
        });
        splash = Robolectric.buildActivity(SDKSplashActivity.class, start).setup();
        // The dialog comes after the chain's requests to the console, under the tag
        // "error_dialog".
        await(() -> splash.get().getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("error_dialog")).getDialog();
        assertEquals(app.getString(ResourceIdsR.eulaFetchFailedMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The negative button cancels the login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash.get()).getResultCode());
        // The failure travels as the status code's ordinal in the "code" extra.
        assertEquals(SDKStatusCode.SDK_CONTEXT_EULA_FETCH_FAILED.ordinal(), shadowOf(splash.get()).getResultIntent().getIntExtra("code", -1));
        splash.destroy();
        // Checked only after destroy, by which time the receiver has seen 1000, then 1001.
        assertEquals(List.of(1000, 1001), codes);
    }
}
