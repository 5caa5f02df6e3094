/*
 * Keeps the app's notification channel names and descriptions in the current language. The
 * register method attaches this receiver to the application context for locale-change broadcasts.
 * On each such broadcast on Android 8.0 or later, every existing channel is relabelled from string
 * resources and written back through the notification manager. The isRegistered flag makes
 * register and unregister safe to call repeatedly, with no double registration.
 */
package com.lanrilor.tunnel.client;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.List;

/**
 * Handles the change in locale for the app.
 */
public class LocaleChangeReceiver extends BroadcastReceiver
{
    /**
     * Guards against registering twice, and against unregistering a receiver the context does not
     * hold, which Android rejects with an IllegalArgumentException.
     */
    private boolean isRegistered = false;

    public LocaleChangeReceiver() {
        VpnLogger.debug("LocaleChangeReceiver");
    }

    public void register() {
        VpnLogger.debug("ConnectivityUpdateReceiver: Registering receiver. Current State: " + isRegistered);
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            Context context = BaseSdkApplication.getAppContext();
            // Registers on the application context, so the registration is not tied to any single
            // activity's lifetime.
            context.registerReceiver(this, filter);
            isRegistered = true;
        }
    }

    public void unregister() {
        VpnLogger.debug("ConnectivityUpdateReceiver: Unregistering receiver. Current State: " +isRegistered);
        if(isRegistered) {
            // The flag is cleared before the call, so it reads false even if unregisterReceiver
            // throws.
            isRegistered = false;
            BaseSdkApplication.getAppContext().unregisterReceiver(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        VpnLogger.debug("LocaleChangeReceiver: action: " + action);
        // Notification channels exist only from API 26, so older devices ignore the broadcast; the
        // action check skips any other delivered intent.
        if (GeneralUtil.isOreoOrHigher() && action.equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
            if(notificationChannels != null) {
                for(NotificationChannel channel : notificationChannels) {
                    // Each of the three known IDs maps to its own pair of name and description
                    // strings.
                    switch(channel.getId()) {
                        case "VMwareTunnelNotifications":
                            channel.setName(context.getString(R.string.noti_tunnel_channel_name));
                            channel.setDescription(context.getString(R.string.noti_tunnel_channel_desc));
                            break;
                        case "VMwareTunnelLoggerService":
                            channel.setName(context.getString(R.string.noti_tunnel_channel_logger_name));
                            channel.setDescription(context.getString(R.string.noti_tunnel_channel_logger_desc));
                            break;
                        case "VMwareTunnelService":
                            channel.setName(context.getString(R.string.noti_tunnel_channel_service_name));
                            channel.setDescription(context.getString(R.string.noti_tunnel_channel_service_desc));
                            break;
                        default:
                            VpnLogger.error("LocaleChangeReceiver: Invalid channel ID: " + channel.getId());
                            break;
                    }
                    // Creating a channel with an existing ID updates its name and description in
                    // place; channels with unknown IDs are passed back unchanged.
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }
}
