/*
 * Persists the raw settings string in the SDK preferences under "appSettings", but only when the
 * SDK state is not IDLE. commit() writes the value synchronously.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;

public class AppSettingsConfiguration extends AbstractConfiguration implements SettingsWriter {
    public AppSettingsConfiguration(Context context) {
        super(context);
    }

    @Override
    public void storeSettings(String settings) {
        if (SdkContextHolder.getSDKContext().getState() != SDKContext.State.IDLE) {
            SharedPreferences prefs = SdkContextHolder.getSDKContext().getPreferences();
            prefs.edit().putString("appSettings", settings).commit();
        }
    }
}
