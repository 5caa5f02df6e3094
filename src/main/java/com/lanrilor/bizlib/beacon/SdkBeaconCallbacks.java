package com.lanrilor.bizlib.beacon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.net.ServerAddress;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.SecureChannelConfig;

import common.sdk.net.config.AppSettings;

public class SdkBeaconCallbacks implements AppSettings {

    /**
     * Persists the console version identifier in the SDK context store.
     *
     * @param version The new version identifier
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void setConsoleVersion(String version) {
        SharedPreferences prefs = SdkContextHolder.getSdkContext().getPreferences();
        // commit is synchronous, so the value is persisted before the beacon thread continues.
        prefs.edit().putString("console_version", version).commit();
    }

    @Override
    public ServerAddress getBeaconServerAddress() {
        final SecureChannelConfig secureChannelConfig = new SecureChannelConfig();
        ServerAddress serverAddress = secureChannelConfig.createNetworkConfig();
        SharedPreferences preferences = SdkContextHolder.getSdkContext().getPreferences();
        // Stored values are trimmed; the default path joined to the default operation gives
        // "/DeviceServices/airwatchbeacon.svc/checkin".
        String beaconAppPath = preferences.getString("beaconAppPath", "/DeviceServices/airwatchbeacon.svc").trim();
        String beaconOperationName = preferences.getString("beaconOperationName", "checkin").trim();
        serverAddress.setPath(beaconAppPath + "/" + beaconOperationName);
        return serverAddress;
    }

    /**
     * Force the secure channel to refresh its configuration.
     *
     * @param context Context
     */
    @Override
    public void resetSecureChannel(Context context) {
        SharedPreferences prefs = SdkContextHolder.getSdkContext().getPreferences();

        // Clearing the stored URL makes getOrCreateSecureChannel set up the channel again instead
        // of reusing the old one.
        prefs.edit().putString("secure_channel_url", "").commit();
        final SecureChannelConfig config = new SecureChannelConfig();
        final boolean isConfigured = config.getOrCreateSecureChannel(context).isConfigured();
        if (!isConfigured) {
            AppLogger.error("Error setting up secure channel");
        }
    }

    @Override
    public void onBeaconResponse(BeaconResponseStatusCode status) {
        AppLogger.debugWithTag("SdkBeaconImpl", "Beacon response status code: " + status.name());
    }

    @Override
    public void setBeaconReceivedOn(long dateInMillis) {
        SharedPreferences prefs = SdkContextHolder.getSdkContext().getPreferences();
        // Stores the server's Date header time in epoch milliseconds, not the device clock.
        prefs.edit().putLong("beaconReceivedOn", dateInMillis).commit();
    }
}
