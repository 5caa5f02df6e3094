/*
 * Handles SDK initialisation and settings-fetch results and announces "AppConfigFetched" through a
 * local broadcast. Every path that broadcasts first checks the persisted AppConfigFetched flag and
 * sets it, so the broadcast is not repeated while the flag stays set. A successful init starts SSO
 * registration with this object as its result callback, then refreshes and fetches VPN profiles;
 * the later onResult saves the "com.lanrilor.tunnel" configuration bundle into preferences before
 * broadcasting. Failure paths only set the flag and broadcast, so waiting listeners are released
 * without saved configuration.
 */
package com.lanrilor.tunnel.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SsoSessionReturnCode;
import com.lanrilor.sdk.configuration.Configuration2;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.tunnel.callbacks.ProfileCallbacks;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.RegistrationCompleteListener;
import com.lanrilor.tunnel.util.AppConfigUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

public class SdkEventHandler implements RegistrationCompleteListener, SdkContextController.ResultCallback {
    @Override
    public void onError(LanriLorSDKException asde) {
        // Checking and setting the flag before broadcasting stops an error that arrives after
        // configuration was already handled from announcing it again.
        if (!PreferenceStore.getInstance().getBoolean("AppConfigFetched")) {
            VpnLogger.error("SDK Managed App Chain failed initialisation");
            PreferenceStore.getInstance().putBoolean2("AppConfigFetched", true);
            broadcastConfigFetched();
        }
    }

    @Override
    public void onInitFinished(SsoSessionReturnCode ssoResult) {
        VpnLogger.info("SRL: Sdk registration complete. Result: " + ssoResult);

        if (ssoResult == SsoSessionReturnCode.SUCCESS) {
                // The app context is cast to SsoRegistrationHost, so the application class must
                // implement that interface or this throws ClassCastException.
                final SsoRegistration ssoRegistration = new SsoRegistration(this,
                        (SsoRegistration.SsoRegistrationHost)BaseSdkApplication.getAppContext());
                ssoRegistration.start();

                final ProfileCallbacks vpnProfilesManager = StateStore.getInstance().getVpnProfilesManager();
                vpnProfilesManager.refresh();
                vpnProfilesManager.requestFetch();
        } else {
                VpnLogger.error("SRL: Anchor app error or SDK failure");
                if (!PreferenceStore.getInstance().getBoolean("AppConfigFetched")) {
                    PreferenceStore.getInstance().putBoolean2("AppConfigFetched", true);
                    broadcastConfigFetched();
                }
        }
    }

    @Override
    public void onInitStarted() {
        VpnLogger.debug("SRL: SDK Reg started in tunnel fsm service");
    }

    public void broadcastConfigFetched() {
        VpnLogger.info("Sending broadcast of config fetched");

        final Intent i = new Intent("AppConfigFetched");
        final LocalBroadcastManager client = LocalBroadcastManager.getInstance(BaseSdkApplication.getAppContext());
        client.sendBroadcast(i);
    }

    @Override
    public void onResult(int type, Object data) {
        // For profile or device owner installs this path is skipped entirely, so neither the flag
        // nor the broadcast is touched here.
        if (!Application.isProfileOrDeviceOwner()) {
            if (!PreferenceStore.getInstance().getBoolean("AppConfigFetched")) {
                PreferenceStore.getInstance().putBoolean2("AppConfigFetched", true);

                final Configuration2 config = SdkContextHolder.getInstance().getConfiguration();
                // A null configuration still sets the flag and broadcasts, so listeners proceed
                // without saved app settings.
                if (config == null) {
                    VpnLogger.error("SRL: Application Settings failed to fetch, fall back to defaults");
                } else {
                    final Bundle appConfigBundle = config.getBundle("com.lanrilor.tunnel");
                    if (appConfigBundle != null) {
                        AppConfigUtil.saveAppConfiguration(appConfigBundle, PreferenceStore.getInstance());
                    }
                }

                broadcastConfigFetched();
            }
        }
    }
}
