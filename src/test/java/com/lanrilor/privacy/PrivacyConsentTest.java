package com.lanrilor.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.privacy.ui.AWPrivacyMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy consent screen through PrivacyManager, on a plain Application, with its answers
 * collected from the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyConsentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every PrivacyResult in delivery order; tests count them to show how many times the caller
     * was told.
     */
    private final List<PrivacyResult> results = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = app.getSharedPreferences("PRIVACYPREF", Context.MODE_PRIVATE);
        // The singleton manager reads and writes consent state in this preferences file, which the
        // tests inspect.
        PrivacyManager.INSTANCE.init(prefs);
    }

    private AWPrivacyConfig config(String link) {
        AWPrivacyConfig config = new AWPrivacyConfig();
        config.setApplicationName("Tunnel");
        config.setEnterprisePolicyLink(link);
        // The default items, which the policy test expects to be four, starting with
        // "Diagnostics".
        config.setDataCollectionItems(AWPrivacyConfig.buildDefaultItems(app));
        return config;
    }

    private ActivityController<AWPrivacyMainActivity> open(AWPrivacyConfig config) {
        PrivacyManager.INSTANCE.showPrivacyScreen(app, config, new PrivacyListener() {
            @Override
            public void handleEvent(PrivacyResult result) {
                results.add(result);
            }
        });
        // The manager only starts the activity. The test builds it from that intent, and the call
        // consumes it.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AWPrivacyMainActivity.class, started).setup();
    }

    private void consent(AWPrivacyMainActivity activity) {
        activity.findViewById(R.id.privacy_action_button).performClick();
        // Idles so the click's dialog or finish has happened before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void consentAndDataSharingOptInReachTheCaller() {
        AWPrivacyMainActivity activity = open(config("https://policy.example/a")).get();
        assertTrue(PrivacyManager.INSTANCE.isUserConsentRequired());

        consent(activity);
        // With data sharing shown, consenting opens a dialog; its positive button opts in.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(AWPrivacyUserOptInStatus.ENABLE_ANALYTICS, results.get(0).getOptInStatus());
        assertFalse(PrivacyManager.INSTANCE.isUserConsentRequired());
        assertTrue(prefs.getBoolean("privacyaccpted", false));
        assertTrue(activity.isFinishing());
    }

    private List<String> rowTitles(AWPrivacyMainActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates child rows only once measured and laid out: 480 px wide, up to
        // 2000 px tall. Rows beyond that height would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void policyShowsItsSectionsAndTheDataCollectedItems() {
        // visible() attaches the window so the lists can lay out.
        AWPrivacyMainActivity activity = open(config("https://policy.example/a")).visible().get();
        List<String> sections = rowTitles(activity, R.id.privacy_policy_list);
        assertEquals(2, sections.size());
        // The first section's title carries the configured application name.
        assertEquals("Data Tunnel collects", sections.get(0));

        RecyclerView list = activity.findViewById(R.id.privacy_policy_list);
        // Tapping a section shows its items in the item list.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        List<String> items = rowTitles(activity, R.id.privacy_item_list);
        assertEquals(4, items.size());
        assertEquals("Diagnostics", items.get(0));
    }

    @Test
    public void declinedDataSharingIsDeliveredAsOptOut() {
        AWPrivacyMainActivity activity = open(config("https://policy.example/a")).get();

        consent(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals(AWPrivacyUserOptInStatus.DISABLE_ANALYTICS, results.get(0).getOptInStatus());
        // The default is true, so false shows the opt-out was written.
        assertFalse(prefs.getBoolean("datasharingoptinstatus", true));
    }

    @Test
    public void requiredConsentCannotBeLeftWithBackUnlessRejectIsAllowed() {
        AWPrivacyMainActivity activity = open(config("https://policy.example/a")).get();
        // Required consent without reject ignores back and leaves the screen open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        AWPrivacyConfig rejectable = config("https://policy.example/a");
        rejectable.setPrivacyRejectShow(true);
        AWPrivacyMainActivity second = open(rejectable).get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        // Only the rejectable screen delivered a result, and consent is still required.
        assertEquals(1, results.size());
        assertTrue(PrivacyManager.INSTANCE.isUserConsentRequired());
    }

    @Test
    public void changedPolicyContentAsksForConsentAgain() {
        AWPrivacyConfig accepted = config("https://policy.example/a");
        // Without the sharing dialog, consenting delivers UNKNOWN as the opt-in status.
        accepted.setDataSharingShow(false);
        consent(open(accepted).get());
        assertFalse(PrivacyManager.INSTANCE.isUserConsentRequired());
        assertEquals(AWPrivacyUserOptInStatus.UNKNOWN, results.get(0).getOptInStatus());

        AWPrivacyConfig same = config("https://policy.example/a");
        same.setDataSharingShow(false);
        open(same);
        // The same policy link keeps the earlier consent.
        assertFalse(PrivacyManager.INSTANCE.isUserConsentRequired());

        AWPrivacyConfig changed = config("https://policy.example/b");
        changed.setDataSharingShow(false);
        open(changed);
        // A different policy link counts as changed content and requires consent again.
        assertTrue(PrivacyManager.INSTANCE.isUserConsentRequired());
    }
}
