/*
 * Starts the tunnel service when a broadcast with one specific action arrives; any other action is
 * ignored. The start runs from the application context, as a foreground service on Oreo and later
 * and as a plain service before that. It is posted to a Handler instead of running inside
 * onReceive.
 */
package com.lanrilor.tunnel.client.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanrilor.tunnel.client.TunnelService;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * Receives the Knox MTP file scan broadcast and starts the Tunnel Service.
 */

public class KnoxUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        VpnLogger.debug("KnoxUnlockReceiver: onReceive invoked");

        final String action = intent.getAction();
        // A null action is logged and ignored; the string match is case-insensitive.
        if (action == null) {
            VpnLogger.debug("KnoxUnlockReceiver::onReceive() null action in intent");
            return;
        }

        if (!"com.samsung.intent.action.MTP_FILE_SCAN".equalsIgnoreCase(action)) {
            VpnLogger.debug("KnoxUnlockReceiver::onReceive() intent received has an unknown action");
            return;
        }

        // The no-argument Handler binds to the calling thread's looper, so the posted runnable
        // runs on that thread after onReceive returns.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VpnLogger.info("KnoxUnlockReceiver: Starting Tunnel Service");
                Context appContext = BaseSdkApplication.getAppContext();

                Intent tunnelServiceIntent = new Intent(appContext, TunnelService.class);
                // From Oreo onward a service started this way must call startForeground soon after
                // it starts.
                if (GeneralUtil.isAtLeastOreo()) {
                    appContext.startForegroundService(tunnelServiceIntent);
                } else {
                    appContext.startService(tunnelServiceIntent);
                }
            }
        };

        handler.post(runnable);

    }
}
