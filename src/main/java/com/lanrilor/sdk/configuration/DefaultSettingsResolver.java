/*
 * For the tag "device-identifier", stores the device UID under the key. For "certificate-alias",
 * stores the raw settings section named by value. Any other tag leaves the bundle unchanged.
 */
package com.lanrilor.sdk.configuration;

import android.os.Bundle;

import com.lanrilor.core.LanriLorDevice;

public class DefaultSettingsResolver implements SettingsCallback {
    @Override
    public void onSettingsResult(Configuration2 source, Bundle bundle, String tag, String key, String value) {
        if ("device-identifier".equals(tag)) {
            bundle.putString(key, LanriLorDevice.getAwDeviceUid(source.getContext()));
        } else if ("certificate-alias".equals(tag)) {
            bundle.putBundle(key, source.getRawBundle(value));
        }

    }
}
