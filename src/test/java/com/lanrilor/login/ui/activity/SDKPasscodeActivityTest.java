package com.lanrilor.login.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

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

import java.security.Security;

import standin.console.ConsoleServer;

/**
 * The passcode screen over the program's start-up (LoginApp) and its SDK context, keyed as the
 * login chain's first init keys it (the app's own key), against the console stand-in.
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

    private static void enter(Activity screen, int field, String text) {
        ((AWInputField) screen.findViewById(field)).getEditText().setText(text);
    }

    @Test
    public void aNewPasscodeReplacesTheKeyItsEscrowGoesToTheConsoleAndItUnlocksTheLockedSession() throws Exception {
        SDKPasscodeActivity screen = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = screen.findViewById(MenuIds.nextAction).findViewById(MenuIds.action);

        enter(screen, MenuIds.firstInput, "135792");
        next.performClick();
        enter(screen, MenuIds.secondInput, "135792");
        next.performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(console.escrowedKeys.containsKey(LanriLorDevice.getAwDeviceUid(app)));
        // The master key is now under the key the new passcode unlocks, no longer the app's own.
        assertFalse(SdkContextHolder.current().getKeyManager().validateKey(((SdkContextController.ContextProvider) app).getKey()));

        // Once the session locks, the enter screen takes that passcode only.
        LoginSessionManager.getInstance(app).lockSession();
        screen = Robolectric.buildActivity(SDKPasscodeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        next = screen.findViewById(MenuIds.nextAction).findViewById(MenuIds.action);
        enter(screen, MenuIds.passcodeInput, "111111");
        next.performClick();
        assertFalse(screen.isFinishing());
        enter(screen, MenuIds.passcodeInput, "135792");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
