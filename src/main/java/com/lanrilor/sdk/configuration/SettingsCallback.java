package com.lanrilor.sdk.configuration;

import android.os.Bundle;

/**
 * Callback for work to be done upon retrieving new settings.
 */
public interface SettingsCallback
{
    /**
     * Called upon successfully fetching the sdk settings xml.
     */
    public void onSettingsResult(
            Configuration2 configuration,
            Bundle settingsBundle,
            String password,
            String trustedCAs,
            String groupId);

}
