/*
 * Shows or removes the compliance failure notification for the state machine. onStartRequested
 * builds a notification on the app's channel where channels are supported, or with default
 * priority and lights otherwise, and posts it under id 402. clear cancels that same id, so a
 * posted notification is replaced rather than stacked.
 */
package com.lanrilor.tunnel.client.fsm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.util.GeneralUtil;

/**
 * Notification to show while tunnel connected is lost due to compliance failure.
 */
public class ComplianceFailureNotifier implements TunnelStateListener {

    private final Context context;

    public ComplianceFailureNotifier(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onStartRequested() {
        final String notificationText = context.getString(R.string.msg_compliance_failure_notification_title);
        Notification.Builder mBuilder;
        // Channel-capable platforms take priority and lights from the channel, so those setters
        // are used only on the older path.
        if (GeneralUtil.supportsNotificationChannels()){
            NotificationChannel channel = GeneralUtil.getNotificationChannel(context);
            mBuilder = new Notification.Builder(context, channel.getId());
        }
        else {
            mBuilder = new Notification.Builder(context);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        // The same string serves as title, body and expanded title.
        mBuilder.setContentTitle(notificationText);
        mBuilder.setContentText(notificationText);
        mBuilder.setSmallIcon(R.drawable.ic_tunnel_launcher);
        // BigTextStyle lets a long title expand instead of being cut off.
        mBuilder.setStyle(new Notification.BigTextStyle(mBuilder).setBigContentTitle(notificationText));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 402 identifies the compliance failure notification
        notificationManager.notify(402, mBuilder.build());
    }

    @Override
    public void clear() {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the id used in onStartRequested, or the notification would stay visible.
        notificationManager.cancel(402);
    }
}
