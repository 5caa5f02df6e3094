package com.lanrilor.login;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.WindowManager;

import com.lanrilor.sdk.context.SdkContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The guarded base activity of host apps: its window is secure while the app's data loss
 * prevention settings forbid screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginApp.class)
public class SDKBaseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LoginApp.reset();
    }

    private int secureFlag(String screenshots) {
        SdkContextHolder.current().getAppConfiguration().refreshSettings("<wap-provisioningdoc id=\"1\" name=\"App\">"
                + "<characteristic uuid=\"d1\" type=\"DataLossPreventionV2\">"
                + "<parm name=\"EnableDataLossPrevention\" value=\"True\"/><parm name=\"EnableScreenshot\" value=\"" + screenshots + "\"/>"
                + "</characteristic></wap-provisioningdoc>");
        ActivityController<SDKBaseActivity> controller = Robolectric.buildActivity(SDKBaseActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        return controller.setup().get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
    }

    @Test
    public void theWindowIsSecureWhileScreenshotsAreForbidden() {
        LoginApp.startSdk(app, LoginApp.PASSCODE_POLICY);

        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag("False"));
        assertEquals(0, secureFlag("True"));
    }
}
