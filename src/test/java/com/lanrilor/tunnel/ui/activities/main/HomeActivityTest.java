/*
 * Drives the home screen and its presenter under Robolectric through shared singletons: StateStore
 * for enrollment, profiles and connection results, PreferenceStore for switches, and the default
 * EventBus for tunnel events. setUp swaps the tunnel event dispatcher's handler for one on the
 * main looper that records every Event, so tests can read what the screen sent to the tunnel.
 * lastPosted idles the looper first so that queued messages are handled. Each test writes profiles
 * and selections into the store before or after building the activity, then posts events or clicks
 * views and checks the rendered texts and visibilities. tearDown resets process state.
 */
package com.lanrilor.tunnel.ui.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventDispatcher;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.Event;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.EventType;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.events.StateTransition;
import com.lanrilor.tunnel.events.TunnelEvent;
import com.lanrilor.tunnel.app.events.StatusChangedEvent;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.ui.activities.UnifiedPinActivity;
import com.lanrilor.tunnel.ui.activities.about.AboutActivity;
import com.lanrilor.tunnel.ui.activities.diagnostics.LoggingActivity;
import com.lanrilor.tunnel.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The home screen and its presenter: the tunnel state view, manual connect and disconnect, the
 * profile chooser, the per-app panel and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Holds the events the screen sent to the tunnel, in the order the main looper handled them.
     */
    private final List<Event> posted = new ArrayList<>();
    private final StateStore store = StateStore.getInstance();

    @Before
    public void setUp() {
        // Messages reach this handler only when the main looper runs, which is why lastPosted
        // idles it first.
        TunnelEventDispatcher.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                posted.add((Event) message.obj);
            }
        });
        // Most tests start enrolled; the first test turns this off again before it builds the
        // activity.
        store.setIsEnrolled(true);
    }

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    private Event lastPosted() {
        // Without this idle the dispatched message would still be queued. If nothing was posted at
        // all, the get call throws IndexOutOfBoundsException.
        ShadowLooper.idleMainLooper();
        return posted.get(posted.size() - 1);
    }

    /**
     * A null app list makes a full-device profile with no allowlist. Calling this again with the
     * same id is how the tests change the app list of profile p1.
     */
    private NativeServerConfig profile(String id, String name, List<String> apps) {
        NativeServerConfig profile = new NativeServerConfig();
        profile.setProfileUuid(id);
        profile.setVpnName(name);
        profile.setFullDevice(apps == null);
        if (apps != null) {
            profile.setAllowlistedPackagesList(apps);
        }
        store.getVpnProfilesManager().addServerConfig(profile);
        return profile;
    }

    private void select(String id) {
        // Sets both the selected profile and the user-selected profile to the same id.
        store.setSelectedProfileId(id);
        store.setUserSelectedProfileId(id);
    }

    /**
     * Registers the package with Robolectric's package manager so the screen sees the app as
     * installed; only the package names are filled in.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets the panel slide frame by frame until it has settled, then its animations end. */
    private static void settle(HomeActivity home, BooleanSupplier settled) {
        // Each round advances the clock 16 ms and calls computeScroll so the layout takes one
        // scroll step. After at most 100 rounds, about 1.6 s, the one-second idle lets pending
        // view animations run out.
        for (int i = 0; i < 100 && !settled.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            home.slideLayout.computeScroll();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(HomeActivity home, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void stateViewFollowsEnrollmentAndTheTunnelWithTheProfilesApps() {
        // Enrollment is switched off before the activity is built, so the first render is the "not
        // configured" state.
        store.setIsEnrolled(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.str_act_home_not_configured_title), text(home, R.id.home_title));

        install("com.example.mail");
        profile("p1", "Corp", List.of("com.example.mail", "com.example.chat"));
        select("p1");
        store.setIsEnrolled(true);
        // Posting the transition to CONNECTED on the default bus is what makes the view re-render.
        EventBus.getDefault().post(new StateTransition(TunnelState.CONNECTING, TunnelState.CONNECTED));
        assertEquals(home.getString(R.string.str_act_home_connected_title), text(home, R.id.home_title));
        assertEquals(View.GONE, home.findViewById(R.id.manual_button).getVisibility());
        RecyclerView apps = home.findViewById(R.id.applications_list);
        // Both allowlisted apps are listed, even though only one of them is installed.
        assertEquals(2, apps.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.apps_layout).getVisibility());
    }

    @Test
    public void stateViewTellsWhyTheTunnelIsDown() {
        install("com.example.mail");
        profile("p1", "Corp", List.of("com.example.mail"));
        select("p1");
        // The tunnel's test connection failed with "gateway unreachable".
        store.setTestConnectionResult(false);
        store.setConnectionErrorCode(-14);
        // The activity is built after the store already holds the failed result, so its first
        // render shows the error.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.state_disconnected), text(home, R.id.home_title));
        assertEquals(home.getString(R.string.err_gateway_unreachable), text(home, R.id.home_text));

        // Offline, a usable profile keeps its apps panel open.
        EventBus.getDefault().post(new TunnelEvent(EventType.NETWORK_DOWN, ""));
        assertEquals(home.getString(R.string.str_act_home_no_internet_title), text(home, R.id.home_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.apps_layout).getVisibility());

        // Replacing p1's list with a package that is not installed leaves the profile with no
        // installed apps, and NETWORK_UP re-renders the view.
        profile("p1", "Corp", List.of("com.example.absent"));
        EventBus.getDefault().post(new TunnelEvent(EventType.NETWORK_UP, ""));
        assertEquals(home.getString(R.string.str_act_home_no_apps_install_title), text(home, R.id.home_title));

        // An empty allowlist means no managed apps. The panel then turns INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        profile("p1", "Corp", new ArrayList<>());
        EventBus.getDefault().post(new StatusChangedEvent());
        assertEquals(home.getString(R.string.str_act_home_no_managed_apps_title), text(home, R.id.home_title));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.apps_layout).getVisibility());
    }

    @Test
    public void appsPanelSwapsTheToolbarsWhenOpenedAndClosed() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.slideLayout.expand();
        settle(home, home.slideLayout::isExpanded);
        assertEquals(View.VISIBLE, home.appsToolbar.getVisibility());
        // The toolbar has moved up by its full height, out of view; the delta of 0 demands exact
        // equality.
        assertEquals(-home.toolbar.getHeight(), home.toolbar.getY(), 0);

        home.slideLayout.collapse();
        settle(home, home.slideLayout::isCollapsed);
        assertEquals(View.INVISIBLE, home.appsToolbar.getVisibility());
        assertEquals(0, home.toolbar.getY(), 0);
    }

    @Test
    public void manualVpnConnectsAndDisconnects() {
        // A full-device profile has no app list.
        profile("p1", "Corp", null);
        select("p1");
        // This switch is set before the activity is built, so the manual button is shown with the
        // connect label.
        PreferenceStore.getInstance().putBoolean("EnableManualVpn", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Button button = home.findViewById(R.id.manual_button);
        assertEquals(home.getString(R.string.manual_connect), button.getText().toString());
        button.performClick();
        assertEquals(EventType.MANUAL_CONNECT, lastPosted().getType());

        // The tunnel service reports its transitions as (old state, new state).
        EventBus.getDefault().post(new StateTransition(TunnelState.IDLE, TunnelState.CONNECTED));
        // The store flag is set after the transition has been posted; the label is read only once
        // both are in place.
        store.setIsManualConnectionActive(true);
        assertEquals(home.getString(R.string.manual_disconnect), button.getText().toString());
        button.performClick();
        assertEquals(EventType.MANUAL_DISCONNECT, lastPosted().getType());
        // The disconnect click also clears the manual-connection flag in the store.
        assertFalse(store.isManualConnectionActive());
    }

    @Test
    public void profileChooserConnectsThePickedProfile() {
        profile("p1", "Corp", null);
        profile("p2", "Branch", null);
        select("p1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With two profiles present, the profiles menu item is shown.
        assertTrue(home.optionsMenu.findItem(R.id.act_home_menu_profiles).isVisible());

        shadowOf(home).clickMenuItem(R.id.act_home_menu_profiles);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sorted by name: Branch, Corp.
        assertEquals("Branch", chooser.getListView().getAdapter().getItem(0).toString());
        // Item 0 is "Branch", which has id p2. The event carries that id under
        // KEY_SERVER_CONFIG_ID, and the store records it as the user's pick.
        shadowOf(chooser).clickOnItem(0);
        Event event = lastPosted();
        assertEquals(EventType.USER_SELECTED_PROFILE, event.getType());
        assertEquals("p2", event.getData().getString("KEY_SERVER_CONFIG_ID"));
        assertEquals("p2", store.getUserSelectedProfileId());
    }

    @Test
    public void menuOpensLogsAboutAndDebugToolsAndALockedAnchorAsksForUnlock() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click just before it.
        shadowOf(home).clickMenuItem(R.id.act_home_menu_logging);
        assertEquals(LoggingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.act_home_menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The debug switch steps the view through its states: the second is "not enrolled".
        shadowOf(home).clickMenuItem(R.id.act_home_menu_cycle_ui);
        // Two clicks on the debug switch are needed to reach the second state.
        shadowOf(home).clickMenuItem(R.id.act_home_menu_cycle_ui);
        assertEquals(home.getString(R.string.str_act_home_not_configured_desc), text(home, R.id.home_text));
        // The FSM events debug list sends the picked events to the tunnel; its last entry is the
        // network down/up pair.
        shadowOf(home).clickMenuItem(R.id.act_home_menu_fsm);
        AlertDialog events = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clears the list so that only the events from this pick are counted.
        posted.clear();
        // Picks the list's last entry, at index count minus one.
        shadowOf(events).clickOnItem(events.getListView().getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, posted.size());
        assertEquals(EventType.NETWORK_DOWN, posted.get(0).getType());
        assertEquals(EventType.NETWORK_UP, posted.get(1).getType());

        PreferenceStore.getInstance().putBoolean("AnchorAppLocked", true);
        // A fresh activity reads the lock switch while it is set up. Robolectric keeps one shared
        // queue of started activities, so the start shows up on the first activity's shadow.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(UnifiedPinActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
