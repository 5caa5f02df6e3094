/*
 * Drives TunnelService through its states by posting events to the StateStore's event sender and
 * polling getVpnState until the expected state appears. Each test starts from setUp's fixture: a
 * loopback server socket acting as the gateway, an installed mail app, and profile-1, which
 * allowlists that app and points at the gateway's port. The service is built, its binder is
 * registered for binding, and only then is it created. The tests cover consent, the tun
 * interface's settings, reconnect back-off, error and status notices, network loss, the vendor
 * framework path and the privacy notice. Shadows of the engine and the VPN builder are reset after
 * each test because they keep static state.
 */
package com.lanrilor.tunnel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;



import com.android.internal.net.VpnConfig;
import com.lanrilor.privacy.ui.AWPrivacyMainActivity;
import com.lanrilor.tunnel.client.fsm.PrivacyNotificationHelper;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.ui.activities.KeyChainActivity;
import com.lanrilor.tunnel.ui.activities.PermissionActivity;
import com.lanrilor.tunnel.ui.activities.SplashActivity;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;

import com.lanrilor.tunnel.ProcessState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import stubs.host.ShadowVpnServiceBuilder;

/**
 * The tunnel service's state machine on the engine stand-in: a selected per-app profile brings up
 * the tun interface, an app's traffic connects the tunnel to the gateway, and a user disconnect
 * tears it down again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TunnelServiceTest {
    /**
     * Listens on an ephemeral loopback port (0 lets the OS pick) with a backlog of 50; profiles
     * read its local port, so connections from the tunnel arrive here.
     */
    private ServerSocket gateway;
    private TunnelService service;

    @Before
    public void setUp() throws Exception {
        new standin.anchor.AnchorService().install(RuntimeEnvironment.getApplication()).enrolled = true;
        gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The mail app is profile-1's only allowlisted package, so it is the one app the tun
        // interface is later limited to.
        ProcessState.installApp("com.example.mail", 10123);
        // Onboarding is done.
        PreferenceStore.getInstance().putBoolean("FirstTimeAppLaunch", false);

        NativeServerConfig profile = new NativeServerConfig();
        profile.setProfileUuid("profile-1");
        profile.setServerAddress("127.0.0.1");
        // The port comes from the socket that is already open, so a tunnel connect reaches this
        // JVM and not a fixed port that might be taken.
        profile.setServerPort(gateway.getLocalPort());
        profile.addToAllowlistedPackages("com.example.mail");
        StateStore.getInstance().getVpnProfilesManager().setServerConfigs(Collections.singletonList(profile));

        // buildService only constructs the service without calling onCreate; that gap is needed to
        // register the binder before create binds.
        ServiceController<TunnelService> controller = Robolectric.buildService(TunnelService.class);
        service = controller.get();
        // The platform binds the service that is being created for the tunnel interface.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TunnelService.class);
        // TunnelBinder is an inner class, so it is created from this service instance; bindService
        // for this intent then hands back a binder for the same object under test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, bind.getComponent(), service.new TunnelBinder());
        controller.create();
        // Drains work that onCreate posted to the main looper, so every test starts after the
        // service's start-up has finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the socket frees the port; one test closes and reopens it, and closing an
        // already closed socket has no effect.
        gateway.close();
        ProcessState.reset();
        // The engine's and the platform's interface state outlive a test within the class.
        ShadowNativeAPI.reset();
        ShadowVpnServiceBuilder.reset();
    }

    @Test
    public void selectedProfileConnectsOnAppTrafficAndDisconnects() throws Exception {
        // The service runs in the foreground under notification id 404 until a tun interface
        // exists.
        assertEquals(404, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Tunnel is running", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        // An event's data bundle carries the profile id under KEY_SERVER_CONFIG_ID; the select
        // helper builds the same event.
        TunnelEventsContract.Event select = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
        select.getData().putString("KEY_SERVER_CONFIG_ID", "profile-1");
        StateStore.getInstance().getEventSender().postEvent(select);
        // Without VPN consent the service asks for it; the consent screen reports the user's grant.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // VpnService.prepare returning null means the user has already consented, so after the
        // grant event the service can go on and establish the interface.
        ShadowVpnService.setPrepareResult(null);
        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_PERMISSION_GRANTED));
        awaitState(TunnelState.ACTIVE);

        VpnConfig tun = ShadowVpnServiceBuilder.getEstablished();
        assertNotNull(tun);
        assertEquals("192.168.167.57/32", tun.addresses.get(0).toString());
        assertTrue(tun.routes.toString().contains("0.0.0.0/0"));
        assertTrue(tun.dnsServers.contains("192.168.252.3"));
        // Only the profile's installed allowlisted app is routed; other apps bypass the tunnel.
        assertEquals(Collections.singletonList("com.example.mail"), tun.allowedApplications);
        // With the interface up the service leaves the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());

        // Simulates packets from an allowed app; the engine connects to the gateway only then,
        // which moves ACTIVE to CONNECTED.
        ShadowNativeAPI.appTraffic();
        awaitState(TunnelState.CONNECTED);
        // accept blocks until the tunnel's connection is queued; try-with-resources closes the
        // accepted socket when the check ends.
        try (Socket accepted = gateway.accept()) {
            assertTrue(accepted.isConnected());
        }
        assertTrue(ShadowNativeAPI.isConnected());

        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_DISCONNECT));
        // A user disconnect goes all the way back to IDLE, and both the engine's gateway
        // connection and NAT must be stopped.
        awaitState(TunnelState.IDLE);
        assertFalse(ShadowNativeAPI.isConnected());
        assertFalse(ShadowNativeAPI.isNatStarted());
    }

    @Test
    public void lostGatewayIsRetriedWithBackOff() throws Exception {
        TunnelEventsContract.Event select = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
        select.getData().putString("KEY_SERVER_CONFIG_ID", "profile-1");
        // Consent is reported as granted before the profile is selected, so no consent screen
        // interrupts this test.
        ShadowVpnService.setPrepareResult(null);
        StateStore.getInstance().getEventSender().postEvent(select);
        awaitState(TunnelState.ACTIVE);
        ShadowNativeAPI.appTraffic();
        awaitState(TunnelState.CONNECTED);

        // With auto-schedule on, alarms that the service sets are run when the looper's clock
        // passes their time, which is how the retry timer fires below.
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowNativeAPI.gatewayClosed();
        awaitState(TunnelState.ACTIVE);
        // The first back-off interval (15 s give or take half) passes and the tunnel connects again.
        shadowOf(Looper.getMainLooper()).idle();
        // The retry falls between 7.5 s and 22.5 s (15 s plus or minus half), so advancing 23 s
        // passes even the latest retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(23));
        awaitState(TunnelState.CONNECTED);
        assertTrue(ShadowNativeAPI.isConnected());
    }

    @Test
    public void aProfileWithASyncUrlButNoSyncIntervalStillStarts() throws Exception {
        // The profile gets a sync URL but no sync interval; starting it must still reach ACTIVE.
        StateStore.getInstance().getVpnProfilesManager().getServerConfig("profile-1").setTunnelConfigSyncUrl("https://console.example/sync");
        ShadowVpnService.setPrepareResult(null);
        select("profile-1");
        awaitState(TunnelState.ACTIVE);
    }

    @Test
    public void refusedGatewayIsNotifiedAndTheStoppedNoticeReconnectsOnTap() throws Exception {
        // The port is kept before closing, so connects are refused now and the same port can be
        // reopened later.
        int port = gateway.getLocalPort();
        gateway.close();
        TunnelEventsContract.Event select = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
        select.getData().putString("KEY_SERVER_CONFIG_ID", "profile-1");
        ShadowVpnService.setPrepareResult(null);
        StateStore.getInstance().getEventSender().postEvent(select);
        awaitState(TunnelState.ACTIVE);
        ShadowNativeAPI.appTraffic();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification 401 carries connection errors; its big text says that a retry will follow.
        await(() -> shadowOf(notifications).getNotification(401) != null);
        assertEquals("The server cannot be reached.  The tunnel will try again.",
                shadowOf(shadowOf(notifications).getNotification(401)).getBigText());
        // A refused connect drops back to ACTIVE and not to IDLE, so the interface stays up while
        // retries continue.
        awaitState(TunnelState.ACTIVE);

        // The back-off's budget is spent: retries stop and the notice offers a reconnect.
        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(
                TunnelEventsContract.EventType.CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED));
        await(() -> "Open the app to connect again".contentEquals(
                shadowOf(shadowOf(notifications).getNotification(401)).getContentText()));
        // Reopening on the saved port lets the reconnect that the tap triggers succeed.
        gateway = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // The tap's delivery in this test depends on the app holding this permission, so it is
        // granted before the notice is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.lanrilor.tunnel.BROADCAST");
        // Sending the content intent stands for the user's tap; it must open the splash screen,
        // reconnect, and cancel notice 401.
        shadowOf(notifications).getNotification(401).contentIntent.send();
        awaitState(TunnelState.CONNECTED);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Once reconnected, no error notice may remain.
        assertNull(shadowOf(notifications).getNotification(401));
    }

    @Test
    public void tunInterfaceSkipsAbsentAppsAndTunnelsAFullDeviceProfileLessItsDisallowList() throws Exception {
        // profile-2 allowlists only a package that is never installed; profile-3 covers the whole
        // device.
        NativeServerConfig absent = new NativeServerConfig();
        absent.setProfileUuid("profile-2");
        absent.setServerAddress("127.0.0.1");
        absent.setServerPort(gateway.getLocalPort());
        absent.addToAllowlistedPackages("com.example.absent");
        NativeServerConfig device = new NativeServerConfig();
        device.setProfileUuid("profile-3");
        device.setServerAddress("127.0.0.1");
        device.setServerPort(gateway.getLocalPort());
        device.setFullDevice(true);
        StateStore.getInstance().getVpnProfilesManager().setServerConfigs(Arrays.asList(absent, device));
        // The disallow list names one installed and one absent app; only the installed one should
        // reach the interface.
        PreferenceStore.getInstance().putStringSet("DisallowAppsList", new HashSet<>(Arrays.asList("com.example.mail", "com.example.absent")));
        ShadowVpnService.setPrepareResult(null);
        // Every installed app has its own uid, as on a device.
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Packages without a positive uid get the next free number starting at 10200 (the first
        // gets 10200, the next 10201), and each uid maps back to its package; packages that
        // already have one keep it.
        int uid = 10200;
        for (PackageInfo installed : packages.getInstalledPackages(0)) {
            ApplicationInfo app = shadowOf(packages).getInternalMutablePackageInfo(installed.packageName).applicationInfo;
            if (app.uid <= 0) {
                app.uid = uid++;
                shadowOf(packages).setPackagesForUid(app.uid, installed.packageName);
            }
        }

        // No app of the profile is installed: no interface, the notice tells why.
        select("profile-2");
        // The notice's id is not fixed here, so all posted notifications are searched for the
        // resource text.
        String noApp = RuntimeEnvironment.getApplication().getString(R.string.noti_tunnel_fsm_service_text_profile_no_app_installed);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> noApp.contentEquals(shadowOf(n).getContentText())));
        // Because nothing was established for profile-2, getEstablished is still null after that
        // selection.
        assertNull(ShadowVpnServiceBuilder.getEstablished());

        select("profile-3");
        awaitState(TunnelState.ACTIVE);
        VpnConfig tun = ShadowVpnServiceBuilder.getEstablished();
        // A full-device profile sets no allow list (null and empty are both accepted), and the
        // disallow list keeps only installed apps: mail stays, the absent app is dropped.
        assertTrue(tun.allowedApplications == null || tun.allowedApplications.isEmpty());
        assertEquals(Collections.singletonList("com.example.mail"), tun.disallowedApplications);
    }

    @Test
    public void aDismissedStatusNoticeIsNotPostedAgain() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The false argument posts a notice that is not ongoing, so it is shown under the
        // foreground id 404 once the service has left the foreground.
        GeneralUtil.showStatusNotification("No profile", false);
        // A notice that isn't ongoing takes the service out of the foreground: the user may dismiss it.
        assertTrue(shadowOf(service).isForegroundStopped());
        Notification notice = shadowOf(notifications).getNotification(404);
        assertEquals("No profile", shadowOf(notice).getContentText());

        // Cancelling a notification does not fire its delete intent here, so the test sends it
        // itself to act out a user's swipe.
        notifications.cancel(404);
        notice.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        GeneralUtil.showStatusNotification("No profile yet", false);
        // After the dismissal a later status text is no longer posted under 404.
        assertNull(shadowOf(notifications).getNotification(404));
    }

    @Test
    public void aNetworkBackAfterAnOutageStartsTheSelectedProfile() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network means no connection; the broadcast makes the service check
        // connectivity again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Without a network the tunnel waits for one through a network callback.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());

        // The profile is selected directly in the store, without an event, so only the returning
        // network can start it.
        StateStore.getInstance().setSelectedProfileId("profile-1");
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The callbacks are iterated over a copy because onAvailable unregisters the callback, and
        // changing the live list during the loop could fail.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        awaitState(TunnelState.ACTIVE);
        // Once the network is back and the profile is up, the service no longer keeps a network
        // callback.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aFailedVendorSessionIsNotifiedAndTheTunnelStaysUp() throws Exception {
        // Marking the app as installed in the vendor framework sends the start through that path;
        // it first asks for the client certificate via KeyChainActivity.
        Application.setInstalledInKnox(true);
        ShadowVpnService.setPrepareResult(null);
        select("profile-1");
        // The vendor framework's connection asks for the client certificate first.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(KeyChainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The event stands for the user's certificate choice; after it the interface comes up as
        // on the normal path.
        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.CERT_PERMISSION_GRANTED));
        awaitState(TunnelState.ACTIVE);

        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.ONDEMAND_TUNNEL_SESSION_REQD));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The gateway isn't a TLS server with the profile's root; the session task reports the
        // failure. (On the host it fails sooner: the TLS socket's setHostname, looked up by
        // reflection, isn't reachable on the JVM's Conscrypt.)
        await(() -> shadowOf(notifications).getNotification(401) != null);
        // The failed session is reported through notice 401, while the state stays ACTIVE and the
        // interface is not torn down.
        awaitState(TunnelState.ACTIVE);
        assertFalse(StateStore.getInstance().isTestConnectionSuccessful());
    }

    @Test
    public void thePrivacyNoticeOpensThePrivacyScreenAndItsAnswerIsKept() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The privacy notice is posted as notification 406; sending its content intent stands for
        // a tap.
        new PrivacyNotificationHelper(app).showPrivacyPolicyNotification();
        shadowOf(app).grantPermissions("com.lanrilor.tunnel.BROADCAST");
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(406).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(AWPrivacyMainActivity.class.getName(), consent.getComponent().getClassName());
        AWPrivacyMainActivity privacy = Robolectric.buildActivity(AWPrivacyMainActivity.class, consent).setup().get();
        privacy.findViewById(com.lanrilor.privacy.R.id.privacy_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.getInstance().getBoolean("PrivacyScreenShown"));
        assertTrue(PreferenceStore.getInstance().getBoolean("DiagnosticOptOut"));
    }

    /**
     * Posts the same USER_SELECTED_PROFILE event as the inline cases, carrying the id under
     * KEY_SERVER_CONFIG_ID.
     */
    private static void select(String profileId) {
        TunnelEventsContract.Event select = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
        select.getData().putString("KEY_SERVER_CONFIG_ID", profileId);
        StateStore.getInstance().getEventSender().postEvent(select);
    }

    private static void awaitState(TunnelState state) throws InterruptedException {
        // TunnelState values are compared by identity; == works because they are enum constants.
        await(() -> StateStore.getInstance().getVpnState() == state);
    }

    /**
     * Checks the condition before each round and runs up to 500 rounds, each draining the main
     * looper and then sleeping 10 ms, so a condition gets at least 5 s. The sleep lets work on
     * other threads progress between drains. If the condition holds at once, nothing is drained.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The failure message always reports the current VPN state, even when the condition checks
        // something else, such as a notification.
        assertTrue("state now " + StateStore.getInstance().getVpnState(), condition.getAsBoolean());
    }
}
