package com.vmware.xsw.settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of Value (libsettings_jni): each value is a NativeSettings.Box.
 */
@Implements(className = "com.vmware.xsw.settings.Value$CppProxy", isInAndroidSdk = false)
public class ShadowValueProxy {

    private static NativeSettings.Box box(long nativeRef) {
        return NativeSettings.object(nativeRef);
    }

    @Implementation protected static Value createWithBlob(byte[] b) { return NativeSettings.value(ValueType.BLOB, b); }

    @Implementation protected static Value createWithBool(boolean b) { return NativeSettings.value(ValueType.BOOLEAN, b); }

    @Implementation protected static Value createWithDouble(double d) { return NativeSettings.value(ValueType.DOUBLE, d); }

    @Implementation protected static Value createWithFloat(float f) { return NativeSettings.value(ValueType.FLOAT, f); }

    @Implementation protected static Value createWithInt(int i) { return NativeSettings.value(ValueType.INT, i); }

    @Implementation protected static Value createWithNull() { return NativeSettings.value(ValueType.NIL, null); }

    @Implementation protected static Value createWithString(String s) { return NativeSettings.value(ValueType.STRING, s); }

    @Implementation protected void nativeDestroy(long nativeRef) { NativeSettings.release(nativeRef); }

    @Implementation protected byte[] native_getBlob(long nativeRef) { return (byte[]) box(nativeRef).value; }

    @Implementation protected boolean native_getBoolean(long nativeRef) { return (Boolean) box(nativeRef).value; }

    @Implementation protected double native_getDouble(long nativeRef) { return ((Number) box(nativeRef).value).doubleValue(); }

    @Implementation protected float native_getFloat(long nativeRef) { return ((Number) box(nativeRef).value).floatValue(); }

    @Implementation protected int native_getInt(long nativeRef) { return ((Number) box(nativeRef).value).intValue(); }

    @Implementation protected String native_getString(long nativeRef) { return (String) box(nativeRef).value; }

    @Implementation protected ValueType native_getType(long nativeRef) { return box(nativeRef).type; }
}
