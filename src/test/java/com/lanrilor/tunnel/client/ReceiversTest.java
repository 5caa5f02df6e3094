package com.lanrilor.tunnel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.client.fsm.RestrictionsChangedReceiver;
import com.lanrilor.tunnel.ProcessState;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The manifest and run-time receivers: a changed managed configuration is stored and asks for a
 * privacy review, boot restarts the tunnel service after its delay (the vendor's unlock at once),
 * the debug-log broadcast switches debug logging on, and a locale change relabels the tunnel's
 * notification channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiversTest {
    /**
     * JUnit makes a new instance for each test, so this is each test's own application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ProcessState.reset();
    }

    @Test
    public void managedConfigChangeIsStoredAndAsksForPrivacyReview() {
        Bundle config = new Bundle();
        config.putBoolean("DisplayPrivacyDialog", true);
        config.putString("PrivacyPolicyLink", "https://privacy.example.com/policy");
        config.putBoolean("EnableManualVpn", true);
        config.putInt("ManualVpnTimeout", 30);
        // The comma-separated string is stored as a set, with the space after each comma trimmed.
        config.putString("DisallowAppsList", "com.example.games, com.example.video");
        // The receiver reads its managed configuration from this bundle.
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(config);

        // The receiver is called directly, so no manifest or run-time registration is involved.
        new RestrictionsChangedReceiver(context).onReceive(context, new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));

        PreferenceStore preferences = PreferenceStore.getInstance();
        assertTrue(preferences.getBoolean("EnableManualVpn"));
        assertEquals(30, preferences.getInt("ManualVpnTimeout"));
        assertEquals(new HashSet<>(Arrays.asList("com.example.games", "com.example.video")), preferences.getStringSet("DisallowAppsList"));
        assertEquals("https://privacy.example.com/policy", preferences.getString("PrivacyPolicyLink"));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 406 is the privacy notice's id. The privacy screen is opened from the same id.
        assertEquals("Privacy", shadowOf(shadowOf(notifications).getNotification(406)).getContentTitle());
    }

    @Test
    public void bootStartsTunnelServiceAfterDelayAndTheVendorUnlockAtOnce() {
        // This drains the services the application's start queued, so later checks see only the
        // boot's own start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // services the application start asked for
        }
        // Through the manifest, where the PIN receiver reads the key store on boot too.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing starts right after boot: the tunnel service's start is delayed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Advancing 5000 ms of looper time covers the boot delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(TunnelService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // The vendor's broadcast once the device is unlocked starts it at once.
        context.sendBroadcast(new Intent("com.samsung.intent.action.MTP_FILE_SCAN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TunnelService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void debugLogBroadcastSwitchesDebugLoggingOn() {
        VpnLogger.setDebugEnabled(false);
        // An unrelated action must leave debug logging off, so the receiver checks the action.
        new DebugLogSettingReceiver().onReceive(context, new Intent("com.example.OTHER"));
        assertFalse(VpnLogger.isDebugEnabled());

        // Sent through the manifest, which shows the receiver is registered for this action.
        context.sendBroadcast(new Intent("com.lanrilor.tunnel.DEBUG_LOG_SETTING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VpnLogger.isDebugEnabled());
    }

    @Test
    public void localeChangeRelabelsTheTunnelChannels() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel's id matches the tunnel's, but its label is stale.
        notifications.createNotificationChannel(new NotificationChannel("VMwareTunnelNotifications", "Tunnel (old locale)", NotificationManager.IMPORTANCE_LOW));
        // Creating the service registers the locale receiver at run time.
        Robolectric.buildService(TunnelService.class).create();

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // Creating a channel with an existing id updates its name, which is how the relabel can be
        // seen.
        assertEquals(context.getString(R.string.noti_tunnel_channel_name), notifications.getNotificationChannel("VMwareTunnelNotifications").getName().toString());
        assertEquals(context.getString(R.string.noti_tunnel_channel_service_name), notifications.getNotificationChannel("VMwareTunnelService").getName().toString());
    }
}
