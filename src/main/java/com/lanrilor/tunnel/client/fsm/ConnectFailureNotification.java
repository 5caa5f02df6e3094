/*
 * Posts and removes one notification telling the user that a tunnel connection attempt failed.
 * onError builds its text from the error code plus a will-retry note and opens SplashActivity on
 * tap, while onStopped says retries are exhausted and sends the connect broadcast on tap. Both get
 * the shared title, icon and expanded text from getBuilderWithDetailText. showNotification then
 * posts under id 401, the same id clear cancels, so each post replaces the one before.
 */
package com.lanrilor.tunnel.client.fsm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.ui.activities.SplashActivity;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

public class ConnectFailureNotification implements TunnelStatusListener {

    private final Context context;

    public ConnectFailureNotification(Context context) {
        this.context = context;
    }

    /**
     * With notification channels the builder is bound to the channel from GeneralUtil; otherwise
     * priority and lights are set on the builder itself, because there is no channel to carry
     * them. The expanded BigTextStyle shows detailText under the title, and the collapsed content
     * text is left to the caller.
     */
    private Notification.Builder getBuilderWithDetailText(String detailText) {
        String title = context.getString(R.string.msg_connect_failure_notification_title);
        Notification.Builder builder = null;
        try {
            if (GeneralUtil.supportsNotificationChannels()) {

                NotificationChannel channel = GeneralUtil.getNotificationChannel(context);
                builder = new Notification.Builder(context, channel.getId());
            } else {
                builder = new Notification.Builder(context);
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
            builder.setContentTitle(title);
            builder.setSmallIcon(R.drawable.ic_tunnel_notification);
            builder.setStyle(new Notification.BigTextStyle(builder).bigText(detailText).setBigContentTitle(title));

        } catch (Resources.NotFoundException resNotFound){
            VpnLogger.errorWithException("ConnectFailureNotification: getBuilderWithDetailText: Res.NotFoundException", resNotFound);
            VpnLogger.reportException(resNotFound);
        }
        return builder;
    }

    /**
     * A null code is treated as UNKNOWN, and UNKNOWN plus any code without its own case gets the
     * generic connection-failure message.
     */
    private CharSequence getErrorMessage(TunnelEventsContract.ErrorCode errCode) {
        if (errCode == null) {
            errCode = TunnelEventsContract.ErrorCode.UNKNOWN;
        }
        switch (errCode) {
            case CONNECTION_REFUSED:
                return context.getString(R.string.err_connection_refused);
            case CONNECTION_TIMEOUT:
                return context.getString(R.string.err_connection_timeout);
            case HOST_UNREACHABLE:
                return context.getString(R.string.err_host_unreachable);
            case PORT_UNREACHABLE:
                return context.getString(R.string.err_port_unreachable);
            case UNKNOWN_HOST:
                return context.getString(R.string.err_unknown_host);
            case INVALID_ARGUMENT:
                return context.getString(R.string.err_invalid_argument);
            case DEVICE_NOT_COMPLIANT:
                return context.getString(R.string.err_device_not_compliant);
            case SSL_EXCEPTION:
                return context.getString(R.string.err_ssl_error);
            case UNKNOWN:
            default:
                return context.getString(R.string.err_connection_failure);
        }
    }

    /**
     * A NullPointerException while building or posting is logged and swallowed, so the listener
     * call still returns normally.
     */
    private void showNotification(Notification.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(401, builder.build());
        } catch (NullPointerException e) {
            VpnLogger.errorWithException("CFN: Failed to notify connection failure " + e.getMessage(), e);
        }
    }

    @Override
    public void onError(TunnelEventsContract.ErrorCode code) {
        CharSequence errMsg = getErrorMessage(code);

        // The expanded text is the error message, two spaces, then the retry note; the collapsed
        // line set below shows only the error message.
        String detailText = errMsg + "  " + context.getString(R.string.msg_connect_failure_notification_will_retry);
        Notification.Builder builder = getBuilderWithDetailText(detailText);
        if (builder == null) {
            return;
        }
        builder.setContentText(errMsg);
        Intent notIntent = new Intent(context, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notIntent, 0);
        builder.setContentIntent(contentIntent);

        showNotification(builder);
    }

    @Override
    public void onStopped() {
        Notification.Builder builder = getBuilderWithDetailText(context.getString(R.string.msg_connect_failure_notification_retrys_exceeded));
        if (builder == null) {
            return;
        }
        // Tapping sends the connect broadcast instead of opening an activity, and auto-cancel
        // removes the notification once it is tapped.
        Intent notIntent = new Intent(NotificationConnectReceiver.connectAction);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, notIntent, 0);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        builder.setContentText(context.getString(R.string.msg_connect_failure_notification_retrys_exceeded_summary));

        showNotification(builder);
    }

    /**
     * Cancels id 401, so whichever failure notification is showing disappears; nothing happens
     * when none is posted.
     */
    @Override
    public void clear() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(401);
    }
}
