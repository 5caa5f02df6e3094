package com.vmware.xsw.settings;

import com.vmware.xsw.settings.providers.Provider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native side of Settings (libsettings_jni): its calls go to NativeSettings.
 */
@Implements(className = "com.vmware.xsw.settings.Settings$CppProxy", isInAndroidSdk = false)
public class ShadowSettingsProxy {

    private static NativeSettings store(long nativeRef) {
        return NativeSettings.object(nativeRef);
    }

    @Implementation
    protected static Settings getByName(String name) {
        return NativeSettings.named(name);
    }

    @Implementation
    protected void nativeDestroy(long nativeRef) {
        // Named stores live as long as the process, as the native registry keeps them.
    }

    @Implementation
    protected void native_attach(long nativeRef, String key, Provider provider) {
        store(nativeRef).providers.put(key, provider);
    }

    @Implementation
    protected void native_attachFromRegister(long nativeRef, String key, String registryName) {
        store(nativeRef).providers.put(key, new NativeSettings.RegistryProvider());
    }

    @Implementation
    protected void native_configure(long nativeRef, String key, ArrayList<String> chain) {
        store(nativeRef).configure(key, chain);
    }

    @Implementation
    protected Value native_custom(long nativeRef, String key, String name, Value args) {
        NativeSettings.Request request = store(nativeRef).run("custom", key, name, null, args);
        return request.error == null ? request.result : null;
    }

    @Implementation
    protected String native_getString(long nativeRef, String key, String value) {
        return store(nativeRef).getString(key, value);
    }

    @Implementation
    protected void native_setString(long nativeRef, String key, String value) {
        store(nativeRef).run("set", key, null, ValueType.STRING, NativeSettings.value(ValueType.STRING, value));
    }

    @Implementation
    protected void native_setStringWithCallback(long nativeRef, String key, String value, SetCallback callback) {
        NativeSettings.Request request =
                store(nativeRef).run("set", key, null, ValueType.STRING, NativeSettings.value(ValueType.STRING, value));
        callback.onSetComplete(key, request.error);
    }
}
