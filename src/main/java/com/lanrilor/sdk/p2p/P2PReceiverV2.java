/*
 * Refreshes the SDK's notification channels when the device locale changes, so their names and
 * descriptions come from strings for the new locale.
 */
package com.lanrilor.sdk.p2p;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.sdk.NotificationChannelHelper;

public class P2PReceiverV2 extends BroadcastReceiver
{
    @Override public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Any other action is ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(action))
        {
            // Notification channels exist only from API 26, so older devices have nothing to
            // update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannelHelper helper = new NotificationChannelHelper(context);
                // only channels that already exist are recreated with the new locale
                NotificationChannel ssoChannel = helper.getNotificationManager().getNotificationChannel("sdk_framework_sso");
                // A channel the app never created stays absent. An existing one is created again
                // under the same id, with freshly loaded localized strings and default importance.
                if (ssoChannel != null) {
                    helper.createChannel("sdk_framework_sso", context.getString(ResourceIdsR.ssoChannelName), context.getString(ResourceIdsR.ssoChannelDescription), NotificationManager.IMPORTANCE_DEFAULT);
                }
                NotificationChannel adminChannel = helper.getNotificationManager().getNotificationChannel("sdk_framework_admin");
                if (adminChannel != null) {
                    helper.createChannel("sdk_framework_admin", context.getString(ResourceIdsR.adminChannelName), context.getString(ResourceIdsR.adminChannelDescription), NotificationManager.IMPORTANCE_DEFAULT);
                }
            }
        }
    }
}
