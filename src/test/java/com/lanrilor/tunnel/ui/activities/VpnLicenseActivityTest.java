package com.lanrilor.tunnel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lanrilor.core.MenuIds;
import com.lanrilor.tunnel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The licence and privacy-policy viewer: the intent action chooses the page the web view loads and
 * the title; a start without an action is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VpnLicenseActivityTest {

    /**
     * Builds the activity through its whole start-up with the given action. The class name pins
     * the intent to this activity, so the action alone chooses the page.
     */
    private static VpnLicenseActivity show(String action) {
        Intent intent = new Intent(action);
        intent.setClassName("com.lanrilor.tunnel", VpnLicenseActivity.class.getName());
        ActivityController<VpnLicenseActivity> controller =
                Robolectric.buildActivity(VpnLicenseActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void actionChoosesThePage() {
        VpnLicenseActivity privacy = show("PRIVACY_POLICY");
        WebView web = privacy.findViewById(MenuIds.webView);
        assertEquals("https://www.vendor.example/help/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(privacy.getString(R.string.about_str_label_view_privacy_policy), privacy.getTitle().toString());

        VpnLicenseActivity licence = show("OSL");
        assertEquals(licence.getString(R.string.awsdk_open_source_licence_activity_title), licence.getTitle().toString());
        String url = shadowOf((WebView) licence.findViewById(MenuIds.webView)).getLastLoadedUrl();
        // Only the end of the file name is checked, so the place the licence text is loaded from
        // can move without failing this test.
        assertEquals(true, url.endsWith("open_source_license_Tunnel_22.03.0_GA.txt"));
    }

    @Test
    public void startWithoutActionIsRefused() {
        // The exception escapes from setup(), so a start without an action fails while the
        // activity is being created.
        assertThrows(IllegalStateException.class, () -> show(null));
    }
}
