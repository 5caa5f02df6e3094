/*
 * Turns on debug logging when the DEBUG_LOG_SETTING broadcast arrives. Intents with a missing or
 * different action are logged as errors.
 */
package com.lanrilor.tunnel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.tunnel.util.VpnLogger;

public class DebugLogSettingReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        VpnLogger.info("DebugLogSettingReceiver: onReceive invoked");
        String intentAction = intent.getAction();
        if(intentAction == null) {
            VpnLogger.error("DebugLogSettingReceiver::onReceive() null action in intent");
            return;
        }

        if(!intentAction.equals("com.lanrilor.tunnel.DEBUG_LOG_SETTING")) {
            VpnLogger.error("DebugLogSettingReceiver::onReceive() intent has received an unknown action");
            return;
        } else {
            // Only the in-memory flag is set and no preference is written, so
            // Application.configureDebugLogging restores the DebugEnabled preference value on the
            // next process start.
            VpnLogger.setDebugEnabled(true);
        }
        
    }
}
