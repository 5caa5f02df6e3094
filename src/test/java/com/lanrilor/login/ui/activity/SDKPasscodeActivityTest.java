package com.lanrilor.login.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.MenuIds;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.provider.AWSecurityProvider;
import com.lanrilor.login.LoginApp;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.simplifiedenrollment.views.AWInputField;
import com.lanrilor.login.ui.fragments.EnterPasscodeFragment;
import com.lanrilor.login.ui.fragments.SetPasscodeFragment;
import com.lanrilor.login.ui.session.LoginSessionAdapter;
import com.lanrilor.sdk.context.awsdkcontext.PasscodeHelper;
import com.lanrilor.storage.databases.DatabaseFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.security.Security;

import standin.console.ConsoleServer;

/**
 * The passcode screen over the program's start-up (LoginApp) and its SDK context, keyed as the
 * login chain's first init keys it (the app's own key), against the console stand-in: set, unlock,
 * change (launchChangePasscode) and biometric unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApp.class)
public class SDKPasscodeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConsoleServer console;

    @Before
    public void setUp() throws Exception {
        console = ConsoleServer.start();
        SdkStart.INSTANCE.signAsTestBuild(app);
        OpenSSLCryptUtil.initialize(app);
        CryptoStore.wipe(app);
        DatabaseFactory.getInstance().closeAll();
        Security.insertProviderAt(new AWSecurityProvider(app), 1);
        SDKContext sdk = SdkContextHolder.current();
        sdk.initWithKey(app, ((SdkContextController.ContextProvider) app).getKey());
        // A numeric passcode policy, which the passcode set below keeps to.
        sdk.getSdkSettings().loadSettings(LoginApp.PASSCODE_POLICY.replace("<parm name=\"PasscodeTimeout\"", "<parm name=\"PasscodeMode\" value=\"1\"/><parm name=\"PasscodeTimeout\""));
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        model.setHost(console.host());
        model.setGroupId("corp");
        model.setHmacKey("device-key".getBytes());
        console.device(LanriLorDevice.getAwDeviceUid(app)).hmacKey = "device-key".getBytes();
    }

    @After
    public void tearDown() {
        console.stop();
        LoginApp.reset();
        // The process ends: its key store and the session's secrets go
        CryptoStore.wipe(app);
        SecureWiper.wipe(101, 100);
    }

    @Test
    public void aNewPasscodeReplacesTheKeyItsEscrowGoesToTheConsoleAndItUnlocksTheLockedSession() throws Exception {
        setFirstPasscode();
        assertTrue(console.escrowedKeys.containsKey(LanriLorDevice.getAwDeviceUid(app)));
        // The master key is now under the key the new passcode unlocks, no longer the app's own.
        assertFalse(SdkContextHolder.current().getKeyManager().validateKey(((SdkContextController.ContextProvider) app).getKey()));

        // Once the session locks, the enter screen takes that passcode only.
        LoginSessionManager.getInstance(app).lockSession();
        SDKPasscodeActivity screen = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        submit(screen, MenuIds.passcodeInput, "111111");
        assertFalse(screen.isFinishing());
        submit(screen, MenuIds.passcodeInput, "135792");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Types into the field and presses the screen's next action, then waits for the screen to finish or time to pass. */
    public static void submit(Activity screen, int field, String text) throws InterruptedException {
        ((AWInputField) screen.findViewById(field)).getEditText().setText(text);
        screen.findViewById(MenuIds.nextAction).findViewById(MenuIds.action).performClick();
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Object shown(SDKPasscodeActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().findFragmentById(MenuIds.fragmentContainer);
    }

    /** The set screen's first passcode, 135792. */
    private static SDKPasscodeActivity setFirstPasscode() throws InterruptedException {
        SDKPasscodeActivity screen = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        submit(screen, MenuIds.firstInput, "135792");
        submit(screen, MenuIds.secondInput, "135792");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    @Test
    public void theCurrentPasscodeOpensTheChangeAndTheNewOneTakesTheMasterKey() throws Exception {
        SDKPasscodeActivity screen = setFirstPasscode();

        SDKPasscodeActivity.launchChangePasscode(screen);
        Intent change = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(SDKPasscodeActivity.class, change).setup().get();
        assertTrue(shown(screen) instanceof EnterPasscodeFragment);
        submit(screen, MenuIds.passcodeInput, "111111");
        assertTrue(shown(screen) instanceof EnterPasscodeFragment);
        submit(screen, MenuIds.passcodeInput, "135792");
        assertTrue(shown(screen) instanceof SetPasscodeFragment);
        // A mistyped confirmation starts over at the first entry.
        submit(screen, MenuIds.firstInput, "864201");
        submit(screen, MenuIds.secondInput, "864200");
        submit(screen, MenuIds.firstInput, "864201");
        submit(screen, MenuIds.secondInput, "864201");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The key that opens the master key is now wrapped under the new passcode, no longer the old one.
        PasscodeHelper unlock = new PasscodeHelper(new LoginSessionAdapter(app));
        assertEquals(4, unlock.authenticate("135792".toCharArray(), screen, 3, app, false));
        assertEquals(10, unlock.authenticate("864201".toCharArray(), screen, 3, app, false));
    }

    @Test
    public void aLockedSessionOpensWithTheBiometricPrompt() throws Exception {
        SDKPasscodeActivity screen = setFirstPasscode();
        // A policy that offers biometrics, as a settings fetch stores it
        SdkContextHolder.current().getSdkSettings().refreshSettings(LoginApp.PASSCODE_POLICY.replace("<parm name=\"PasscodeTimeout\"",
                "<parm name=\"PasscodeMode\" value=\"1\"/><parm name=\"BiometricMode\" value=\"2\"/><parm name=\"PasscodeTimeout\""));
        // A device with a biometric enrolled, and the session locked
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        LoginSessionManager.getInstance(app).lockSession();

        // A phone's screen is in touch mode: the passcode field takes no focus, which would cancel the prompt.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        screen = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
