package com.lanrilor.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.lanrilor.core.security.cdd.ErrorCode;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Device facts for the SDK: the device UID, the salts and seeds derived from the device, system
 * properties and root check codes.
 *
 * The device UID is the one the management agent hands over (saved with saveDeviceUid); until
 * there is one, it is derived from the device's Android id and the app's package, so it is the
 * same on every call. The compromise detection engine is a native library that can't be had:
 * isDeviceCompromised is its stand-in and reports that the engine is not set up.
 */
public final class LanriLorDevice {

    /**
     * Key of the saved UID in the default shared preferences; save, read and reset all use it.
     */
    private static final String DEVICE_UID = "device_uid";
    /** Directories where a su binary marks a rooted device; the code is the index + 1. */
    private static final String[] SU_DIRECTORIES = {"/system/bin", "/system/xbin", "/system/sbin", "/sbin", "/vendor/bin"};

    private LanriLorDevice() {
    }

    public static String getAwDeviceUid(Context context) {
        String saved = getSavedDeviceUid(context);
        // An empty saved value counts as none, so the derived UID is returned instead.
        if (!saved.isEmpty()) {
            return saved;
        }
        // With nothing saved, this depends only on the Android id and the package, so it is the
        // same on every call.
        return formatDeviceUid(getRandomValueNative(context, context.getPackageName()) + getDeviceSalt(androidId(context)));
    }

    public static void saveDeviceUid(Context context, String deviceUid) {
        // apply() writes to disk later, but the next read in this process already sees the new
        // value.
        preferences(context).edit().putString(DEVICE_UID, deviceUid).apply();
    }

    public static String getSavedDeviceUid(Context context) {
        String uid = preferences(context).getString(DEVICE_UID, "");
        // Turns a null from getString into "", so callers can always call isEmpty.
        return uid == null ? "" : uid;
    }

    public static boolean isDeviceUDIDInitialized(Context context) {
        return !getSavedDeviceUid(context).isEmpty();
    }

    public static void resetDeviceUuid(Context context) {
        preferences(context).edit().remove(DEVICE_UID).apply();
    }

    /** 32 uppercase hex digits taken from the SHA-256 of the raw value. */
    public static String formatDeviceUid(String raw) {
        byte[] hash = sha256(raw.getBytes(StandardCharsets.UTF_8));
        // Keeps the first 16 of the 32 digest bytes.
        return ArrayUtils.toHexString(java.util.Arrays.copyOf(hash, 16));
    }

    /** A new random id of 32 hex digits. */
    public static String getAwRandomUid() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return ArrayUtils.toHexString(bytes);
    }

    public static String getRandomUid() {
        // Unlike getAwRandomUid, this is 36 characters, lowercase with dashes.
        return UUID.randomUUID().toString();
    }

    /** A salt bound to the value: the hex SHA-256 of it. */
    public static String getDeviceSalt(String value) {
        // Always 64 hex digits, whatever the length of the value.
        return ArrayUtils.toHexString(sha256(value.getBytes(StandardCharsets.UTF_8)));
    }

    /** A value bound to this device and the token: the same token gives the same value here. */
    public static String getRandomValueNative(Context context, String token) {
        return getDeviceSalt(androidId(context) + token);
    }

    public static String getSeedValueV2(Context context, String key) {
        // Unlike getRandomValueNative, the package name is mixed in, so the same key gives
        // different values in different apps on one device.
        return getDeviceSalt(context.getPackageName() + androidId(context) + key);
    }

    /** The seed for the named key: the SHA-256 of the name together with this device's model. */
    public static byte[] getSeedValue(String name) {
        // Uses the manufacturer and model, not the Android id, so two devices of the same model
        // get the same seed for a name.
        return sha256((name + Build.MANUFACTURER + Build.MODEL).getBytes(StandardCharsets.UTF_8));
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The system property, or "" when it is not set or can't be read. */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        try {
            // Read by reflection because SystemProperties is not in the public SDK.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (ReflectiveOperationException | RuntimeException e) {
            AppLogger.errorWithTag("LanriLorDevice", "Unable to read system property " + key);
            return "";
        }
    }

    /** One code for each system directory that holds a su binary; empty on a device that is not rooted. */
    public static List<Integer> rootCheckErrorCodes() {
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < SU_DIRECTORIES.length; i++) {
            if (new File(SU_DIRECTORIES[i], "su").exists()) {
                // Codes start at 1, so /system/bin is 1 and /vendor/bin is 5.
                codes.add(i + 1);
            }
        }
        return codes;
    }

    /**
     * Stand-in for the native compromise detection engine, which calls its callbacks back by
     * name: with no engine here, it reports that the engine is not set up.
     */
    public static void isDeviceCompromised(Context context, Object engineCallbacks) {
        try {
            // Looked up by exact name with an int parameter. An object without that method is only
            // logged, but a null object throws NullPointerException, which is not caught.
            engineCallbacks.getClass().getMethod("failedToCompleteCompromisedDeviceDetection", int.class)
                    .invoke(engineCallbacks, ErrorCode.INVALID_ENGINE_SETUP.getCode());
        } catch (ReflectiveOperationException e) {
            AppLogger.errorWithTagAndThrowable("LanriLorDevice", "Unable to report to the detection callbacks", e);
        }
    }

    @SuppressLint("HardwareIds")
    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, and "" keeps the derived values computable.
        return id == null ? "" : id;
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
