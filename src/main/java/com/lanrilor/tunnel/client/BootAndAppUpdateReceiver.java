/*
 * Restarts TunnelService after the device boots or after this app is updated, waiting a delay read
 * from resources first. Intents with a missing or different action are logged and ignored.
 */
package com.lanrilor.tunnel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

public class BootAndAppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        VpnLogger.debug("BootAndAppUpdateReceiver: onReceive invoked");
        String intentAction = intent.getAction();
        if(intentAction == null) {
            VpnLogger.debug("BootAndAppUpdateReceiver::onReceive() null action in intent");
            return;
        }

        if(!intentAction.equals(Intent.ACTION_BOOT_COMPLETED) && !intentAction.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            VpnLogger.debug("BootAndAppUpdateReceiver::onReceive() intent has received an unknown action");
            return;
        }
        // new Handler() binds to the calling thread's looper. onReceive runs on the main thread,
        // so the start runs there after time_to_start_service_after_boot_ms milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VpnLogger.info("BootAndAppUpdateReceiver: Starting Tunnel Service");
                Context appContext = BaseSdkApplication.getAppContext();
                Intent start_intent = new Intent(appContext, TunnelService.class);
                // Oreo and later require startForegroundService for a service start that may
                // happen from the background.
                if(GeneralUtil.isOreoOrLater()) {
                    appContext.startForegroundService(start_intent);
                } else {
                    appContext.startService(start_intent);
                }

            }
        }, context.getResources().getInteger(R.integer.time_to_start_service_after_boot_ms));
    }
}
