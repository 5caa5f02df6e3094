/*
 * Checks enrollment before fetching settings. When the device is not enrolled, it triggers an
 * enterprise wipe, clears the app data and returns a marker text instead of settings.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;

import com.lanrilor.net.ServerAddress;
import com.lanrilor.net.securechannel.SecureChannelConfig;
import com.lanrilor.sdk.ClearAppDataSender;
import com.lanrilor.sdk.p2p.EnterpriseWipeChannel;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

public class ManagedStatusClearer extends SettingsProvider {

    public ManagedStatusClearer(Context context, SecureChannelConfig secureChannelConfig, ServerAddress settingsServerAddress, String configurationTypeId, String bundleId, String uid) {
        super(context, secureChannelConfig, settingsServerAddress, configurationTypeId, bundleId, uid);
    }

    @Override
    public String fetchSettings() {
        if (!EnrollmentStatusUtil.isDeviceEnrolled(this.settingsId, this.client.getBaseUrl(), this.context)) {
            AppLogger.warnWithTag("SDKClearApp", "app status endpoint indicates this app is not managed... clearing app settings");
            this.clearAppSettings();
            // AbstractConfiguration.loadSettings skips this exact text, so already loaded settings
            // stay in place.
            return "Unable to fetch settings";
        } else {
            return super.fetchSettings();
        }
    }

    private void clearAppSettings() {
        AppLogger.warnWithTag("SDKClearApp", "clearing app settings after status from settings endpoint");
        // The wipe is triggered before the app data is cleared.
        EnterpriseWipeChannel.triggerWipe(this.context);
        (new ClearAppDataSender(this.context)).clearAppData(ClearReasonCode.APP_STATUS_ENDPOINT);
    }
}
