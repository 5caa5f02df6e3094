package com.lanrilor.tunnel.login;

import static com.lanrilor.login.ui.activity.SDKPasscodeActivityTest.submit;
import static com.lanrilor.tunnel.login.SDKSplashActivityTest.await;
import static com.lanrilor.tunnel.login.SDKSplashActivityTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.MenuIds;
import com.lanrilor.login.LoginApp;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.login.ui.activity.SDKAuthenticationActivity;
import com.lanrilor.login.ui.activity.SDKEmailValidationActivity;
import com.lanrilor.login.ui.activity.SDKPasscodeActivity;
import com.lanrilor.login.ui.activity.SDKServerURLActivity;
import com.lanrilor.login.ui.activity.SDKSplashActivity;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import standin.console.ConsoleServer;

/**
 * The tunnel's login job, in a process of its own: each step of the login splash opens its screen
 * and goes on with the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class TunnelLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConsoleServer console = ConsoleServer.start();
    private ActivityController<SDKSplashActivity> splash;

    @BeforeClass
    public static void deviceKeystore() {
        ProcessState.installDeviceKeystore();
    }

    @After
    public void tearDown() {
        console.stop();
        ProcessState.reset();
        LoginApp.reset();
    }

    /** The next screen the splash opens. */
    private Intent nextStep() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands a finished screen's result back to the splash, which was in the background meanwhile. */
    private Intent back(Intent step, Activity screen) throws InterruptedException {
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        splash.pause();
        shadowOf(splash.get()).receiveResult(step, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        splash.resume();
        return nextStep();
    }

    /**
     * The tunnel's login as it runs it, with no SDK keying of its own: the SDK start that its
     * service runs with the enrolled anchor app (which holds no key of the app's registration), then
     * the login splash, whose steps check the credentials with the console, set a passcode the
     * policy takes and escrow it; a locked session opens with that passcode only.
     */
    @Test
    public void eachStepOpensItsScreenTheCredentialsAreCheckedAndTheEscrowedPasscodeUnlocks() throws Exception {
        SdkStart.INSTANCE.signAsTestBuild(app);
        String uid = LanriLorDevice.getAwDeviceUid(app);
        console.groupIds.add("corp");
        console.device(uid).hmacKey = "device-key".getBytes();
        console.user("42").userName = "ann";
        console.user("42").password = "s3cret";
        console.user("42").groupCode = "corp";
        console.secureChannel = true;
        console.channelSecurity = "NONE";
        Files.writeString(new File(app.getFilesDir(), "awroot.pem").toPath(), console.channelRootPem());
        // A numeric passcode of six digits at least
        console.settingsDocuments.put("32", LoginApp.PASSCODE_POLICY.replace("<parm name=\"PasscodeTimeout\"",
                "<parm name=\"PasscodeMode\" value=\"1\"/><parm name=\"MinimumPasscodeLength\" value=\"6\"/><parm name=\"PasscodeTimeout\""));
        SDKSplashActivityTest.startSdk(app, console);
        splash = Robolectric.buildActivity(SDKSplashActivity.class).setup();

        // The server details are asked for, starting from the email.
        Intent step = nextStep();
        assertEquals(SDKEmailValidationActivity.class.getName(), step.getComponent().getClassName());
        SDKServerURLActivity server = Robolectric.buildActivity(SDKServerURLActivity.class).setup().get();
        enter(server, MenuIds.serverUrlField, console.host());
        enter(server, MenuIds.groupIdField, "corp");
        server.findViewById(MenuIds.action).performClick();

        step = back(step, server);
        assertEquals(SDKAuthenticationActivity.class.getName(), step.getComponent().getClassName());
        SDKAuthenticationActivity login = Robolectric.buildActivity(SDKAuthenticationActivity.class, step).setup().get();
        await(() -> login.findViewById(MenuIds.firstInput) != null);
        enter(login, MenuIds.firstInput, "ann");
        submit(login, MenuIds.secondInput, "wrong");
        assertFalse(login.isFinishing());
        assertTrue(console.requests.stream().anyMatch(r -> r.uri.getPath().equalsIgnoreCase("/deviceservices/AuthenticationEndpoint.aws")));
        submit(login, MenuIds.secondInput, "s3cret");

        step = back(step, login);
        // The policy asks for a passcode, which the splash's last step sets.
        assertEquals(SDKPasscodeActivity.class.getName(), step.getComponent().getClassName());
        SDKPasscodeActivity passcode = Robolectric.buildActivity(SDKPasscodeActivity.class, step).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        submit(passcode, MenuIds.firstInput, "1357");
        submit(passcode, MenuIds.secondInput, "1357");
        assertFalse(passcode.isFinishing());
        // The refused passcode sends the screen back to its first entry, both entries emptied.
        submit(passcode, MenuIds.firstInput, "135792");
        submit(passcode, MenuIds.secondInput, "135792");
        await(passcode::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());
        await(() -> console.escrowedKeys.containsKey(uid));

        LoginSessionManager.getInstance(app).lockSession();
        SDKPasscodeActivity unlock = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        submit(unlock, MenuIds.passcodeInput, "111111");
        assertFalse(unlock.isFinishing());
        submit(unlock, MenuIds.passcodeInput, "135792");
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }
}
