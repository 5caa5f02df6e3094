/*
 * Answers the privacy action broadcast by showing the privacy screen and passing the user's result
 * back to the privacy helper held by StateStore. Registration uses the application context for
 * both register and unregister, and only senders holding the app's broadcast permission can reach
 * it.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrilor.privacy.PrivacyListener;
import com.lanrilor.privacy.PrivacyResult;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.VpnLogger;

public class NotificationPrivacyReceiver extends BroadcastReceiver {

    private static final String tag = NotificationPrivacyReceiver.class.getSimpleName();
    final static String privacyAction = NotificationPrivacyReceiver.class.getName() + ".PRIVACY_ACTION";

    public void register() {
        Context context = BaseSdkApplication.getAppContext();
        context.registerReceiver(this, new IntentFilter(privacyAction), "com.lanrilor.tunnel.BROADCAST", null);
    }

    public void unregister() {
        BaseSdkApplication.getAppContext().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is logged and ignored.
        if (!privacyAction.equals(intent.getAction())) {
            VpnLogger.error(tag + " received intent with unexpected action: " + intent.getAction());
            return;
        }
        // The result is passed to onPrivacyAccepted whatever its value, so that method must handle
        // refusals itself.
        StateStore.getInstance().getPrivacyUtil().showPrivacyScreenWithCallback(new PrivacyListener() {
            @Override
            public void handleEvent(PrivacyResult privacyResult) {
                StateStore.getInstance().getPrivacyUtil().onPrivacyAccepted(privacyResult);
            }
        });
    }

}
