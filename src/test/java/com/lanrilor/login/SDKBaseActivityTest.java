package com.lanrilor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanrilor.core.compliance.ComplianceAction;
import com.lanrilor.core.compliance.ComplianceManager;
import com.lanrilor.core.compliance.ComplianceResultStore;
import com.lanrilor.core.compliance.ComplianceStatus;
import com.lanrilor.core.compliance.ComplianceTaskResult;
import com.lanrilor.core.compliance.ComplianceViolationActivity;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.state.SDKRunningState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The guarded base activities of host apps: a secure window while the app's data loss prevention
 * settings forbid screenshots, the timeout and clock dialogs, and the compliance screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApp.class)
public class SDKBaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Stored compliance results are process-wide, so a BLOCK result would otherwise carry into
        // the next test.
        ComplianceResultStore.INSTANCE.clearResults();
        LoginApp.reset();
    }

    /** The host app's screen on an AppCompat theme, as host apps give it. */
    private static <T extends Activity> T guarded(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        // The theme is set before setup(), because the window and its AppCompat views are made in
        // onCreate. AppCompat screens fail without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.setup().get();
    }

    /** The SDK started with the login in the app itself, so the guarded screens are active. */
    private void startStandAloneSdk() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);
        // commit writes synchronously, so the mode is stored before any guarded screen reads it.
        SdkContextHolder.current().getSettingsPreferences().edit().putString("authentication_mode", "standAlone").commit();
    }

    private int secureFlag(String screenshots) {
        // The settings are applied first and a new screen is built on each call. The flag
        // therefore reflects only these settings.
        SdkContextHolder.current().getAppConfiguration().refreshSettings("<wap-provisioningdoc id=\"1\" name=\"App\">"
                + "<characteristic uuid=\"d1\" type=\"DataLossPreventionV2\">"
                + "<parm name=\"EnableDataLossPrevention\" value=\"True\"/><parm name=\"EnableScreenshot\" value=\"" + screenshots + "\"/>"
                + "</characteristic></wap-provisioningdoc>");
        // The result is FLAG_SECURE when the flag is set and 0 when it is not.
        return guarded(SDKBaseActivity.class).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void theWindowIsSecureWhileScreenshotsAreForbidden() {
        // No standalone mode is needed for the secure window, only the SDK start.
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);

        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag("False"));
        assertEquals(0, secureFlag("True"));
    }

    @Test
    public void aSessionTimeoutWhileTheAnchorLocksTheSdkShowsTheTimeoutDialog() {
        startStandAloneSdk();
        SDKDataModel model = KoinJavaComponent.get(SDKDataModel.class);
        // The user is logged in before the screen is built, and the SDK is locked after it exists.
        model.setUserLoggedIn(true);
        SDKBaseActivity screen = guarded(SDKBaseActivity.class);
        model.setLocked(true);

        LoginSessionManager.getInstance(app).resetAuthTimer();
        // PASSCODE_POLICY sets a 300-second timeout, so six minutes passes it with a minute to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));

        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("CLOSING_DIALOG"));
    }

    @Test
    public void anInvalidSystemTimeShowsTheClockDialogWhoseButtonOpensTheDateSettings() {
        startStandAloneSdk();
        SDKBaseActivity screen = guarded(SDKBaseActivity.class);

        SdkContextHolder.current().getStateManager().updateSdkRunningState(SDKRunningState.INVALID_SYSTEM_TIME);
        // This lets the state change posted to the main looper reach the screen, so the dialog is
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("error_dialog_with_custom_listeners");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This runs the click's work so the settings screen has been started.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void thePreferenceScreenShowsTheComplianceScreenWhileACheckBlocksTheApp() {
        startStandAloneSdk();
        // Compliance is initialised and the BLOCK result stored before the preference screen
        // opens, so the screen sees it when created.
        ComplianceManager.instance.initializeWithDefaults(app);
        ComplianceResultStore.INSTANCE.storeResult(new ComplianceTaskResult(ComplianceStatus.NON_COMPLIANT,
                "Offline access is not allowed.", "OfflineAccessTask", ComplianceAction.BLOCK, null));

        guarded(SDKBasePreferenceActivity.class);

        List<String> screens = new ArrayList<>();
        // This drains every started intent. Implicit intents are named by what they resolve to,
        // explicit ones by their component.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo screen = app.getPackageManager().resolveActivity(next, 0);
            screens.add(screen == null ? next.getComponent().getClassName() : screen.activityInfo.name);
        }
        assertTrue(screens.contains(ComplianceViolationActivity.class.getName()));
    }
}
