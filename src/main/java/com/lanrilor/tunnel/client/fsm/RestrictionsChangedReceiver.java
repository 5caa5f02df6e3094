/*
 * Reacts to the system's managed restrictions change broadcast. It reads the current application
 * restrictions, saves them through AppConfigUtil, and shows the privacy policy notification when
 * the save reports that it is needed. It then passes the same bundle to CustomSettingsHandler.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;

import com.lanrilor.tunnel.model.CustomSettingsHandler;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.AppConfigUtil;
import com.lanrilor.tunnel.util.PreferenceStore;

public class RestrictionsChangedReceiver  extends BroadcastReceiver {

    private final Context context;

    public RestrictionsChangedReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        // System broadcast, so no sender permission is set.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // The application context is used rather than the receiver's context.
        RestrictionsManager restrictionsManager = (RestrictionsManager)BaseSdkApplication.getAppContext().getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();

        // A null bundle skips saving and the notification, but still reaches
        // handleCustomSettingsChange.
        if (restrictions != null) {
            boolean showPrivacyNotification = AppConfigUtil.saveAppConfiguration(restrictions, PreferenceStore.getInstance());

            if (showPrivacyNotification) {
                PrivacyNotificationHelper privacyNotificationHelper = new PrivacyNotificationHelper(BaseSdkApplication.getAppContext());
                privacyNotificationHelper.showPrivacyPolicyNotification();
            }
        }

        CustomSettingsHandler.handleCustomSettingsChange(restrictions);
    }

}
