/*
 * Tests the SDK's broadcast and service entry points. RecordingService, a subclass of
 * LanriLorSDKBaseIntentService, records every callback in a queue, so each test feeds in an intent
 * and takes the next recorded call. The installed AnchorService supplies profiles, status, tokens
 * and config, and tearDown deinits SDKManager. Further tests cover clearing data with and without
 * a broadcast token, hiding and showing the launcher activity, managed configuration, relabelling
 * notification channels when the locale changes, and uploading app logs to a local console server.
 */
package com.lanrilor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.context.SdkApp;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.p2p.P2PReceiverV2;
import com.lanrilor.sdk.profile.ProfileConfig;
import com.lanrilor.sdk.profile.ProfileCounters;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.anchor.AnchorService;
import standin.console.ConsoleServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkServicesTest {
    /**
     * The launcher activity whose enabled state shows whether the app's icon is hidden.
     */
    private static final String SPLASH = "com.lanrilor.tunnel.ui.activities.SplashActivity";

    /** The app's SDK service as the program extends it: it records each callback. */
    public static class RecordingService extends LanriLorSDKBaseIntentService {
        /**
         * A blocking queue, so next() can wait for a call that is recorded on another thread.
         */
        final BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();

        /**
         * Stores the callback name and its arguments as one list, so a test can compare a whole
         * call against Arrays.asList.
         */
        private void record(Object... call) {
            calls.add(Arrays.asList(call));
        }

        @Override protected void onApplicationProfile(Context context, String profileName, ProfileConfig profileConfig) {
            record("applicationProfile", profileName, profileConfig);
        }

        @Override protected void onAppConfigurationReceived(Bundle bundle) {
            record("appConfiguration", bundle.getString("serverName"));
        }

        @Override protected void onClearApplicationData(Context context, ClearReasonCode code) {
            record("clear", code);
        }

        @Override protected void onAnchorAppStatusChanged(Context context, ProfileCounters status) {
            record("anchorStatus", status.getMajor());
        }

        @Override protected void onAnchorAppUpgraded(Context context, boolean upgraded) {
            record("upgraded", upgraded);
        }

        @Override protected void onEnrollmentComplete(Context context, String broadcastFrom) {
            record("enrolled", broadcastFrom);
        }

        @Override protected void onProfileBroadcast(Context context, String type, String uuid, boolean status) {
            record("profile", type, status);
        }

        @Override protected void onAnchorAppCheckIn(Context context) {
            record("checkIn");
        }

        /**
         * Waits up to 10 seconds and returns null if no callback arrives.
         */
        List<Object> next() throws InterruptedException {
            return calls.poll(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Records the configuration XML and the managed flag in the order their callbacks arrive.
     */
    public static class ManagedConfigReceiver extends ManagedAppInfoReceiver {
        final List<Object> received = new ArrayList<>();

        @Override protected void onManagedConfigurationChanged(Context context, String configXml) {
            received.add(configXml);
        }

        @Override protected void onManagementStatusChanged(Context context, boolean isManaged) {
            received.add(isManaged);
        }
    }

    private Application app;
    private AnchorService anchor;
    private RecordingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        anchor = new AnchorService().install(app);
        anchor.enrolled = true;
        // Built and created through Robolectric so the service has its context; the tests call its
        // handlers directly.
        service = Robolectric.buildService(RecordingService.class).create().get();
    }

    @After
    public void tearDown() throws LanriLorSDKException {
        SDKManager.deinit();
    }

    /**
     * Builds an SDK broadcast intent; message_type selects the callback the service dispatches to.
     */
    private static Intent message(String type) {
        return new Intent("com.lanrilor.sdk.BROADCAST").putExtra("message_type", type);
    }

    @Test
    public void eachMessageTypeReachesItsCallback() throws Exception {
        anchor.applicationProfile = "{}";
        anchor.anchorStatus = "{\"major\":3}";
        anchor.appConfiguration.putString("serverName", "console.example");
        anchor.loggingSettings = "{\"enabled\":true,\"mode\":0}";

        // application_profile takes profile_id as the profile name and delivers the anchor's JSON
        // as a ProfileConfig.
        service.onHandleWork(message("application_profile").putExtra("profile_id", "vpn"));
        List<Object> profile = service.next();
        assertEquals("vpn", profile.get(1));
        assertTrue(profile.get(2) instanceof ProfileConfig);
        service.onHandleWork(message("anchor_app_status"));
        assertEquals(Arrays.asList("anchorStatus", 3), service.next());
        service.onHandleWork(message("app_config_changed"));
        assertEquals(Arrays.asList("appConfiguration", "console.example"), service.next());
        service.onHandleWork(message("anchor_app_upgraded").putExtra("is_anchorapp_upgrade", true));
        assertEquals(Arrays.asList("upgraded", true), service.next());
        service.onHandleWork(message("enrollment_complete").putExtra("broadcast_from", AnchorService.PACKAGE));
        assertEquals(Arrays.asList("enrolled", AnchorService.PACKAGE), service.next());
        service.onHandleWork(message("profile_broadcast").putExtra("profileGroupType", "LoggingSettingsV2")
                .putExtra("profileGroupStatus", true));
        assertEquals(Arrays.asList("profile", "LoggingSettingsV2", true), service.next());
        // The check-in message arrives through onStartCommand rather than onHandleWork and still
        // reaches its callback.
        service.onStartCommand(message("anchor_app_check_in"), 0, 1);
        assertEquals(Arrays.asList("checkIn"), service.next());
        service.onHandleWork(message("no_such_type"));
        // An unknown message type records nothing; poll without a timeout checks the queue at
        // once.
        assertNull(service.calls.poll());
    }

    @Test
    public void aProfileBroadcastWithoutItsTypeStillReachesItsCallback() throws Exception {
        service.onHandleWork(message("profile_broadcast").putExtra("profileGroupStatus", true));
        // With profileGroupType missing, the callback still runs and receives a null type.
        assertEquals(Arrays.asList("profile", null, true), service.next());
    }

    @Test
    public void anAnchorClearRequestIsForwardedAndNeedsTheBroadcastToken() throws Exception {
        anchor.broadcastToken = "token-1";

        // The token matches the anchor's broadcast token, so the receiver starts the app's SDK
        // intent service with need_clear_appdata set.
        new AbstractSDKBroadcastReceiver().onReceive(app, message("clear_app_data").putExtra("message_token", "token-1"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".LanriLorSDKIntentService", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("need_clear_appdata", false));
        // Passing that intent to the service produces a clear callback with reason ANCHOR_APP,
        // plus a sdk_framework_wipe notification channel named from the app's resources.
        service.onStartCommand(started, 0, 1);
        assertEquals(Arrays.asList("clear", ClearReasonCode.ANCHOR_APP), service.next());
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("sdk_framework_wipe");
        assertEquals(app.getString(com.lanrilor.core.R.string.wipe_channel_name), channel.getName().toString());

        // A forged token goes through the same path, and no clear callback follows within one
        // second.
        new AbstractSDKBroadcastReceiver().onReceive(app, message("clear_app_data").putExtra("message_token", "forged"));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertNull(service.calls.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aLocalClearRequestSkipsTheTokenAndForgetsTheAnchor() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("awSdkEnrolledAnchorAppPkgName", AnchorService.PACKAGE).commit();

        // ClearAppDataSender marks its request with is_local_broadcast, which needs no token. The
        // clear also forgets the remembered anchor package.
        new ClearAppDataSender(app).clearAppData(ClearReasonCode.MAX_ATTEMPT_VIOLATION);

        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("is_local_broadcast", false));
        service.onStartCommand(started, 0, 1);
        assertEquals(Arrays.asList("clear", ClearReasonCode.MAX_ATTEMPT_VIOLATION), service.next());
        assertEquals("", SDKManager.getCurrentEnrolledAnchorAppPackage(app));
    }

    private int splashState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SPLASH));
    }

    @Test
    public void launcherIconsAreHiddenAndShownAgain() {
        AppIconHideService icons = Robolectric.buildService(AppIconHideService.class).create().get();

        // HIDE_ICON and UNHIDE_ICON, each prefixed with the app's package, disable and then enable
        // the splash activity.
        icons.onHandleWork(new Intent(app.getPackageName() + ".HIDE_ICON"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, splashState());
        icons.onHandleWork(new Intent(app.getPackageName() + ".UNHIDE_ICON"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, splashState());
    }

    @Test
    public void removingTheEnrolledWorkspaceAnchorShowsTheIconsAgain() {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, SPLASH),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.lanrilor.workspace"));

        // Removing com.lanrilor.workspace changes nothing while it is not the remembered anchor.
        // Once it is stored as the enrolled anchor, its removal enables the launcher activity
        // again.
        new AbstractSDKBroadcastReceiver().onReceive(app, removed);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, splashState());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("awSdkEnrolledAnchorAppPkgName", "com.lanrilor.workspace").commit();
        new AbstractSDKBroadcastReceiver().onReceive(app, removed);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, splashState());
    }

    @Test
    public void managedConfigurationAndStatusReachTheirCallbacks() {
        ManagedConfigReceiver receiver = new ManagedConfigReceiver();

        // Each action carries its own extra: the configuration XML or the management status flag.
        receiver.onReceive(app, new Intent("com.lanrilor.android.MANAGEMENT_CONFIG_ACTION")
                .putExtra("managed_configuration", "<config/>"));
        receiver.onReceive(app, new Intent("com.lanrilor.android.MANAGEMENT_STATUS_ACTION")
                .putExtra("management_status_change", true));

        assertEquals(Arrays.asList("<config/>", true), receiver.received);
    }

    @Test
    public void aLocaleChangeRelabelsTheSdkChannelsThatExist() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("sdk_framework_sso", "old", NotificationManager.IMPORTANCE_DEFAULT));

        // Only channels that already exist are relabelled in the current language; the admin
        // channel was never created and stays absent.
        new P2PReceiverV2().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));

        assertEquals(app.getString(ResourceIdsR.ssoChannelName), notifications.getNotificationChannel("sdk_framework_sso").getName().toString());
        assertNull(notifications.getNotificationChannel("sdk_framework_admin"));
    }

    @Test
    @Config(application = SdkApp.class)
    public void anAnchorRequestForTheAppLogsSendsThemToTheConsole() throws Exception {
        ConsoleServer console = ConsoleServer.start();
        try {
            SdkStart.INSTANCE.start(app);
            SdkContextHolder.current().initWithKey(app, "1234".getBytes());
            ((SdkApp) app).stopService(); // the file logging an enrolled app starts with
            // The console is told this device's id, and the SDK data model is pointed at the
            // console's host so that the upload reaches it.
            console.device(LanriLorDevice.getAwDeviceUid(app));
            KoinJavaComponent.get(SDKDataModel.class).setServerUrl(console.host());

            // Requests the app's logs with a log_period of 30. The upload may finish after
            // onHandleWork returns, so the loop below polls up to 100 times at 50 ms each, about 5
            // seconds in all.
            service.onHandleWork(message("req_app_logs").putExtra("log_period", 30));
            for (int i = 0; i < 100 && console.logEntries.isEmpty(); i++) {
                Thread.sleep(50);
            }

            // The anchor receives one diagnostic data item, and the first console log entry
            // carries the app's package as BundleId and a non-empty LogData.
            assertEquals(1, anchor.diagnosticAppData.size());
            assertEquals(app.getPackageName(), console.logEntries.get(0).getString("BundleId"));
            assertFalse(console.logEntries.get(0).getString("LogData").isEmpty());
        } finally {
            console.stop();
            // Runs in finally so a failed assertion does not leave the console server or the SDK
            // running for later tests.
            SdkStart.INSTANCE.stop();
        }
    }
}
