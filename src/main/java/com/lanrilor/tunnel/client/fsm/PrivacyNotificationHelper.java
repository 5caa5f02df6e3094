package com.lanrilor.tunnel.client.fsm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * Displays notification for privacy
 *
 */
public class PrivacyNotificationHelper
{
    private final Context context;

    /**
     * Constructor that would obtain the context
     *
     * @param context The context used to build and post notifications
     */
    public PrivacyNotificationHelper(Context context)
    {
        this.context = context;
    }

    private Notification.Builder buildNotification(String title, String content)
    {
        Notification.Builder mBuilder;
        // Oreo and later require a channel id, and per-notification priority and defaults are
        // ignored there in favour of the channel's settings, so they are set only on older
        // releases.
        if (GeneralUtil.isOreoOrAbove())
        {
            NotificationChannel channel = GeneralUtil.getNotificationChannel(context);
            mBuilder = new Notification.Builder(context, channel.getId());
        }
        else
        {
            mBuilder = new Notification.Builder(context);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        mBuilder.setContentTitle(title);
        mBuilder.setSmallIcon(com.lanrilor.tunnel.R.drawable.ic_tunnel_notification);
        // The big text style shows the full content when expanded; only the title is set for the
        // collapsed view.
        mBuilder.setStyle((new Notification.BigTextStyle(mBuilder)).bigText(content).setBigContentTitle(title));
        return mBuilder;
    }

    private void postNotification(Notification.Builder notificationBuilder)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            // A fixed id of 406 means each new privacy notification replaces the one already shown
            // instead of stacking.
            manager.notify(406, notificationBuilder.build());
        }
        catch (NullPointerException exception)
        {
            VpnLogger.errorWithException("PPN: Failed to notify connection failure " + exception.getMessage(), exception);
        }
    }

    /**
     * Displays the notification for the app. Users can click on it to view the Privacy screen
     */
    public void showPrivacyPolicyNotification()
    {
        String title = context.getString(com.lanrilor.tunnel.R.string.msg_privacy_policy_title);
        String contentText = context.getString(com.lanrilor.tunnel.R.string.msg_privacy_screen_notification);
        Notification.Builder builder = buildNotification(title, contentText);
        Intent privacyIntent = new Intent(NotificationPrivacyReceiver.privacyAction);
        // Request code 0 and the immutable flag give the same PendingIntent for this action on every call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, privacyIntent, PendingIntent.FLAG_IMMUTABLE
        );
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);//To allow user to clear the notification when they want to
        postNotification(builder);
    }
}
