package com.lanrilor.sdk.configuration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrilor.gateway.ConsoleVersion;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vmware.ws1.wha.WorkHourAccess;
import org.koin.java.KoinJavaComponent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Settings store backed by the cached configuration bundles; on load it also syncs authentication
 * type, token login settings and parsed custom settings.
 */
public class SdkSettingsStore extends AbstractConfiguration implements TypedSettingsAccess {

    private static final Gson gson = new Gson();
    /**
     * A String tag represents the readable name of this class. This variable will be permanently unchanged.
     */
    private final String tag = SdkSettingsStore.class.getSimpleName();
    private Map<String, ?> customSettings;
    private Type customSettingsType = new TypeToken<Map<String, ?>>() {
    }.getType();
    protected SharedPreferences prefs;

    protected SdkSettingsStore() {
    }

    public SdkSettingsStore(Context context) {
        super(context);
    }

    /**
     * Called in loadSettings() to parse customSettings json string into Java Object
     */
    private void parseCustomSettings() {
        try {
            // Cleared first so a blank or malformed CustomSettings string leaves no stale map from
            // an earlier load.
            customSettings = null;
            Bundle customSettingsBundle = getBundle("CustomSettingsV2");
            String customSettingsString = (String) customSettingsBundle.get("CustomSettings");

            // Only set customSettings to non null value if customSettingsString is not null or empty
            if (!TextUtils.isEmpty(customSettingsString)) {
                // Parsed as a map with untyped values, so each value keeps whatever type Gson
                // picked from the JSON, and getOrDefault only returns it when that type matches
                // the default.
                customSettings = gson.fromJson(customSettingsString, customSettingsType);
            }
        } catch (JsonSyntaxException e) {
            customSettings = null;
            AppLogger.errorWithTag(tag, "Failed to parse SDK custom setting");
        }
    }

    /**
     * Maps the passcode mode from the bundle to the matching authentication type.
     */
    private String mapPasscodeMode(String authType, Bundle passcodeBundle) {
        String mappedAuthType = authType;

        // Throws NumberFormatException when PasscodeMode is missing or not numeric. Mode 0 maps to
        // "2", modes 1 and 2 map to "1", and any other mode keeps the incoming authType.
        switch (Integer.parseInt(passcodeBundle.getString("PasscodeMode"))) {
            case 0:
                mappedAuthType = "2";
                break;
            case 1:
            case 2:
                mappedAuthType = "1";
                break;
        }
        return mappedAuthType;
    }

    private SharedPreferences getPreferences() {
        // The injected prefs field wins when set; otherwise the SDK context's shared preferences
        // are used.
        return prefs == null ? SdkContextHolder.getInstance().getSharedPreferences() : prefs;
    }

    private void saveSdkSettings(String xmlString) {
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString("sdkSettings", xmlString).commit();
    }

    private void applyBiometricSettings() {
        SharedPreferences.Editor prefsEditor = getPreferences().edit();
        double biometricExpiryTime = getOrDefault("biometricExpiryTime", 0.0);
        AppLogger.debugWithTag(tag, "biometricExpiryTime" + " is " + biometricExpiryTime);
        // The double is truncated toward zero before storing, so 2.9 is stored as 2.
        prefsEditor.putLong("biometricExpiryTime", (long) biometricExpiryTime).apply();
        prefsEditor.putInt("biometric_mode", getInt("PasscodePoliciesV2", "BiometricMode"));
        prefsEditor.apply();
        // The work hour access policy is refreshed after the biometric values are written, so it
        // sees the new settings.
        KoinJavaComponent.get(WorkHourAccess.class).refreshPolicy();
        AppLogger.infoWithTag(tag, "refreshing work hour access profile");
    }

    /**
     * Reads the new authentication type stored in the bundle and saves the value in preferences.
     */
    private void applyAuthenticationType() {
        // An empty or unparsable console version falls back to DEFAULT_VERSION, which then decides
        // whether PasscodeMode remapping applies.
        String consoleVersionTag = getPreferences().getString("console_version", "");
        ConsoleVersion consoleVersion = ConsoleVersion.DEFAULT_VERSION;
        if (!TextUtils.isEmpty(consoleVersionTag)) {
            try {
                consoleVersion = ConsoleVersion.parse(consoleVersionTag);
            } catch (Exception e) {
                AppLogger.errorThrowable("Cannot create console version from: " + consoleVersionTag
                        + ". Setting to " + ConsoleVersion.DEFAULT_VERSION, e);
            }
        }

        String authType = getString2("PasscodePoliciesV2", "AuthenticationType");
        if (!TextUtils.isEmpty(authType)) {
            if (consoleVersion.isAtLeast(ConsoleVersion.PASSCODE_MODE_VERSION)) {
                authType = mapPasscodeMode(authType, getBundle("PasscodePoliciesV2"));
                // The remapped value is written back as an override, so later reads of
                // AuthenticationType return the mapped value and not the raw one.
                putOverride("PasscodePoliciesV2", "AuthenticationType", authType);
            }

            SharedPreferences.Editor prefsEditor = getPreferences().edit();
            // authType has to be numeric here; a non-numeric value throws NumberFormatException
            // out of loadSettings.
            prefsEditor.putInt("awsd_key_1", Integer.parseInt(authType));

            // Reset the passcode status if the mode is other than passcode only
            if (Integer.parseInt(authType) != 1) { //Mode other than Passcode only
                prefsEditor.putBoolean("PasscodeStatus", false);
            }
            prefsEditor.commit();
        }
    }


    /**
     * Updates the login settings from the current token when they may be out of date.
     */
    private void refreshTokenSettings() {
        long sdkSettingsLastFetchTime = getPreferences()
                .getLong("sdk_settings_fetch_time", 0);
        // If the SDK context is not idle, fetch the current token and compare it
        // against the last settings fetch time
        if (context instanceof com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents
                && SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE) {
            PinToken sdkSettingsMetadata = ((com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents) context)
                    .getNotifier().getCachedToken();
            // Login settings are refreshed unless the token has metadata and is newer than the
            // last fetch. A null token also triggers the refresh and is passed through as-is.
            if (!(sdkSettingsMetadata != null // No update is needed when the token is newer than the settings fetch time
                    && sdkSettingsMetadata.getMetadata() != null
                    && sdkSettingsMetadata.timestamp > sdkSettingsLastFetchTime)) {
                SdkLoginSettings.getInstance(sdkSettingsMetadata, this, context).updateConfiguration(this);
            } else {
                AppLogger.debugWithTag(tag, "updateTokenSDKConfig: Updating token AuthMetadata is unnecessary");
            }
        }
    }

    /**
     * Determines the cached value if any for the specified key.
     *
     * @param key          key usually predefined by the Sdk
     * @param defaultValue default value to return if the key is not found
     * @return returns the cached value for the key, or the default value
     */
    @Override
    public <T> T getOrDefault(String key, T defaultValue) {
        // Only return the custom value if its type matches the default value, else return default value
        if (customSettings != null && customSettings.containsKey(key)) {
            try {
                // The cast uses the runtime class of defaultValue, so a null default throws
                // NullPointerException. A JSON number parsed as Double only matches a Double
                // default, so an Integer default gets the default back.
                return ((Class<T>) defaultValue.getClass()).cast(customSettings.get(key));
            } catch (ClassCastException e) {
                AppLogger.errorWithTag(tag, "default value type does not match the custom settings type");
            }
        }

        return defaultValue;
    }

    @Override
    public void loadSettings(String response) {
        super.loadSettings(response);

        // Order matters: the authentication type is applied before the token refresh, which reads
        // this configuration, and custom settings are parsed last.
        applyAuthenticationType();
        refreshTokenSettings();
        parseCustomSettings();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void storeSettings(String xmlString) {
        saveSdkSettings(xmlString);
        applyBiometricSettings();
    }

    @Override
    public ArrayList<GeofenceArea> getSettingsEntries() {
        ArrayList<GeofenceArea> geofenceAreas = new ArrayList<>();
        try {
            // A missing or non-numeric count, or any bad radius or coordinate, ends the loop.
            // Areas parsed before the failure are still returned.
            int geofenceCount = Integer.parseInt(getString2("GeofencingSettingsV2", "GeofenceAreaCount"));

            for (int i = 1; i <= geofenceCount; i++) {
                GeofenceArea areaGeofence = new GeofenceArea();
                areaGeofence.setName(getExactValue("GeofencingSettingsV2", "Name" + i));
                areaGeofence.setRadius(Integer.parseInt(getExactValue("GeofencingSettingsV2",
                        "Radius" + i)));
                areaGeofence.setUniqueId(getExactValue("GeofencingSettingsV2", "UniqueId" + i));
                areaGeofence.setCenterX(Float.parseFloat(getExactValue("GeofencingSettingsV2",
                        "CenterX" + i)));
                areaGeofence.setCenterY(Float.parseFloat(getExactValue("GeofencingSettingsV2",
                        "CenterY" + i)));
                geofenceAreas.add(areaGeofence);
            }
        } catch (NumberFormatException e) {
            AppLogger.errorThrowable("NumberFormatException: geofencing not implemented in console", e);
        }
        return geofenceAreas;
    }

    private String getExactValue(final String bundleName, final String key) {
        Object value = getBundle(bundleName).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public String getCachedValue(final String bundleName, final String key) {
        Bundle bundle = getBundle(bundleName);
        StringBuilder temp = new StringBuilder();
        for (String bundleKey : bundle.keySet()) {
            // This is a prefix match, so "Name1" also collects "Name10", "Name11" and so on.
            // Matching values are joined with commas, for example "a,b".
            if (bundleKey.startsWith(key)) {
                temp.append(bundle.get(bundleKey)).append(",");
            }
        }
        // Drops the trailing comma. When no keys match, the result is an empty string.
        if (temp.length() > 0) {
            temp.deleteCharAt(temp.length() - 1);
        }
        return temp.toString();
    }
}
