/*
 * Reads a managed-configuration Bundle, checks each known key, writes the results through
 * PreferenceStore and reacts when certain settings change. saveAppConfiguration writes defaults on
 * first use, which it detects by a missing privacy link. It then snapshots the stored values and
 * walks the bundle's keys. For each key, readBoolean, readInt, readString or readStringSet turns
 * the raw value into the expected type, falling back to a default, and the matching save helper
 * stores it. Several settings post EventBus events or send tunnel state-machine events when the
 * new value differs from the snapshot. The boolean result reflects only the privacy dialog flag,
 * the analytics choice and the privacy link, and it is forced to false when the dialog flag ends
 * up false.
 */
package com.lanrilor.tunnel.util;

import android.os.Bundle;
import android.util.Patterns;

import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.common.events.DataUsageSettingChangedEvent;
import com.lanrilor.tunnel.common.events.DebugLogsSettingChangedEvent;
import com.lanrilor.tunnel.common.events.DiagnosticsFilterEnabledEvent;
import com.lanrilor.tunnel.common.events.ManualVpnSettingChangedEvent;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;
import com.crittercism.app.Crittercism;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * This class provides utility methods to process the app config bundle received from the device management service.
 */
public class AppConfigUtil {

    // Keys for bundle elements
    static final String KEY_DISPLAY_PRIVACY_DIALOG = "DisplayPrivacyDialog";
    /**
     * Each name is used both as the bundle key and as the preference key, so a value read from the
     * bundle is stored under the same name it arrived with.
     */
    static final String KEY_ANALYTICS_CHOICE = "PolicyAllowFeatureAnalytics";
    static final String KEY_CRASH_CHOICE = "PolicyAllowCrashReporting";
    static final String KEY_PRIVACY_LINK = "PrivacyPolicyLink";
    static final String KEY_DISPLAY_WELCOME_SCREEN = "DisplayWelcomeScreen";
    static final String KEY_TRUSTED_NETWORK_PROBE_URL = "TrustedNetworkProbeUrl";
    
    static final String KEY_SHOW_DATA_USAGE = "ShowDataUsage";
    static final String KEY_FILTER_DIAGNOSTICS_VIEW = "FilterDiagnosticsView";
    static final String KEY_ENABLE_DEBUG_LOGS_ON_INSTALL = "EnableDebugLogsOnInstall";
    static final String KEY_CLIENT_SYNC_INTERVAL = "ClientSyncInterval";
    static final String KEY_DISALLOW_APPS_LIST = "DisallowAppsList";
    static final String KEY_MANUAL_VPN_ENABLED = "EnableManualVpn";
    static final String KEY_VPN_TIMEOUT = "ManualVpnTimeout";
    
    // Default values for bundle elements
    private static final boolean DISPLAY_DIALOG_DEFAULT = true;
    /**
     * This fallback must stay inside validAnalyticsChoices, because an out-of-range value is
     * replaced by it and then saved without being checked again.
     */
    private static final int ANALYTICS_CHOICE_DEFAULT = 1;
    private static final String PRIVACY_LINK_DEFAULT = "https://www.tunnel-vendor.example/help/privacy.html";
    private static final boolean DISPLAY_WELCOME_SCREEN_DEFAULT = true;
    private static final boolean CRASH_CHOICE_DEFAULT = false;
    private static final boolean FILTER_DIAGNOSTICS_VIEW_DEFAULT = false;
    /**
     * Zero is in validDebugChoices and means off: the debug-logs case passes debugLogsValue != 0
     * to GeneralUtil.setDebugLogsEnabled.
     */
    private static final int ENABLE_DEBUG_LOGS_ON_INSTALL_DEFAULT = 0;
    /**
     * The interval is kept as a string and compared with String.equals, so "240" and "0240" count
     * as different values.
     */
    private static final String CLIENT_SYNC_INTERVAL_DEFAULT = "240";
    private static final boolean MANUAL_VPN_DEFAULT = false;
    private static final int VPN_TIMEOUT_DEFAULT = 0;
    
    // Supported values
    static final int[] validAnalyticsChoices = {0, 1};
    static final int[] validDebugChoices = {0, 1, 2};
    /**
     * Each use wraps this empty array in a new HashSet, so every caller gets its own mutable empty
     * set.
     */
    static final String[] disallowAppsListDefault = {};

    /**
     * This function read the app configuration bundle and process it. It calls PreferenceStore to
     * persist the settings.
     *
     * @param appConfigurationBundle Bundle received from the device management agent
     *
     * @param sharedPreferenceUtil PreferenceStore to persist the settings
     * @return true if application configuration is changed
     */
    public static boolean saveAppConfiguration(Bundle appConfigurationBundle, PreferenceStore sharedPreferenceUtil) {
        VpnLogger.debug("ACU: saveApplicationConfiguration, appConfig: " + appConfigurationBundle + ", sharedPref: " + sharedPreferenceUtil);
        boolean isModified = false;

        try {
            // This IllegalArgumentException is not a NumberFormatException, so the catch below
            // does not handle it and it reaches the caller.
            if (appConfigurationBundle == null || sharedPreferenceUtil == null) {
                throw new IllegalArgumentException("App Configuration Bundle or Shared Pref Util is NULL");
            }

            // saveDefaults writes every key, including the privacy link, so this branch runs only
            // while that key has no stored value.
            if(sharedPreferenceUtil.getString(KEY_PRIVACY_LINK) == null) {
                // First time, setting the defaults
                VpnLogger.debug("ACU: Storing the default values");
                saveDefaults(sharedPreferenceUtil);
            }

                // Each orig value is a snapshot taken before any write, and each working copy
                // starts equal to it. A key missing from the bundle therefore leaves its pair
                // equal and is not counted as a change.
                boolean origPolicyDialogPref = sharedPreferenceUtil.getBoolean(KEY_DISPLAY_PRIVACY_DIALOG);
                boolean dialogPref = origPolicyDialogPref;
                int origAnalyticChoicePref = sharedPreferenceUtil.getInt(KEY_ANALYTICS_CHOICE);
                int analyticChoicePref = origAnalyticChoicePref;
                boolean origCrashReportingPref = sharedPreferenceUtil.getBoolean(KEY_CRASH_CHOICE);
                boolean crashReportingPref = origCrashReportingPref;
                String origPrivacyLinkPref = sharedPreferenceUtil.getString(KEY_PRIVACY_LINK);
                String privacyLinkPref = origPrivacyLinkPref;
                boolean origDisplayWelcomeScreenPref = sharedPreferenceUtil.getBoolean(KEY_DISPLAY_WELCOME_SCREEN);
                boolean displayWelcomeScreenPref = origDisplayWelcomeScreenPref;
                String origTrustedNetworkProbeUrlPref = sharedPreferenceUtil.getString(KEY_TRUSTED_NETWORK_PROBE_URL);
                String trustedNetworkProbeUrlPref = origTrustedNetworkProbeUrlPref;
                boolean origShowDataUsage = sharedPreferenceUtil.getBoolean(KEY_SHOW_DATA_USAGE);
                boolean origFilterDiagnosticsView = sharedPreferenceUtil.getBoolean(KEY_FILTER_DIAGNOSTICS_VIEW);
                int origDebugLogsValue = sharedPreferenceUtil.getInt(KEY_ENABLE_DEBUG_LOGS_ON_INSTALL);
                String origClientSyncInterval = sharedPreferenceUtil.getString(KEY_CLIENT_SYNC_INTERVAL);
                Set<String> origDisallowedApps = sharedPreferenceUtil.getStringSet(KEY_DISALLOW_APPS_LIST);
                boolean origManualVpnEnabled = sharedPreferenceUtil.getBoolean(KEY_MANUAL_VPN_ENABLED);
                int origVpnTimeout = sharedPreferenceUtil.getInt(KEY_VPN_TIMEOUT);

                // A null stored set is replaced by an empty set so that Sets.difference in the
                // disallowed-apps case always has a non-null left side.
                if (origDisallowedApps == null)
                    origDisallowedApps = Sets.newHashSet(disallowAppsListDefault);


                // Keys are handled in the bundle's iteration order, and each case saves its value
                // at once. Keys that no case names fall through to default and are ignored.
                for (String key : appConfigurationBundle.keySet()) {
                    Object bundleElementObject = appConfigurationBundle.get(key);



                    switch (key) {
                        case KEY_DISPLAY_PRIVACY_DIALOG:
                            // A null or wrongly typed value is replaced by the default and still
                            // saved, so it overwrites any earlier stored setting.
                            dialogPref = readBoolean(bundleElementObject, KEY_DISPLAY_PRIVACY_DIALOG, DISPLAY_DIALOG_DEFAULT);
                            saveBoolean(dialogPref, KEY_DISPLAY_PRIVACY_DIALOG, sharedPreferenceUtil);
                            break;

                        case KEY_ANALYTICS_CHOICE:
                            // Worked case: "5" parses to 5, which is not in {0, 1}, so it is
                            // logged and replaced by 1. "abc" fails parsing inside readInt and
                            // also becomes 1.
                            analyticChoicePref = readInt(bundleElementObject, KEY_ANALYTICS_CHOICE, ANALYTICS_CHOICE_DEFAULT);
                            if(!isValidChoice(analyticChoicePref, validAnalyticsChoices)) {
                                VpnLogger.error("ACU: " + KEY_ANALYTICS_CHOICE + " : Invalid choice provided: " + analyticChoicePref + ". Using default value.");
                                analyticChoicePref = ANALYTICS_CHOICE_DEFAULT;
                            }
                            saveInt(analyticChoicePref, KEY_ANALYTICS_CHOICE, sharedPreferenceUtil);
                            break;

                        case KEY_PRIVACY_LINK:
                            // An explicit null restores the default link and saves it. This
                            // differs from an invalid URL, which saves nothing.
                            if (bundleElementObject == null) {
                                VpnLogger.error("ACU: NULL value in appConfigurationBundle for the privacy link");
                                privacyLinkPref = PRIVACY_LINK_DEFAULT;
                            } else {
                                if (Patterns.WEB_URL.matcher(bundleElementObject.toString()).matches()) {
                                    privacyLinkPref = (String) bundleElementObject;
                                } else {
                                    VpnLogger.error("ACU: " + KEY_PRIVACY_LINK + " : Invalid URL, URL passed is: " + bundleElementObject.toString());
                                    // continue skips the save, so both the stored link and
                                    // privacyLinkPref stay as they were, and a rejected URL is not
                                    // counted as a modification.
                                    continue;
                                }
                            }
                            saveString(privacyLinkPref, KEY_PRIVACY_LINK, sharedPreferenceUtil);
                            break;

                        case KEY_CRASH_CHOICE:
                            crashReportingPref = readBoolean(bundleElementObject, KEY_CRASH_CHOICE, CRASH_CHOICE_DEFAULT);
                            saveBoolean(crashReportingPref, KEY_CRASH_CHOICE, sharedPreferenceUtil);
                            // The argument passed is the negation of the stored crash-reporting
                            // choice.
                            if (crashReportingPref) {
                                Crittercism.o(false);
                            } else {
                                Crittercism.o(true);
                            }
                            break;

                        case KEY_DISPLAY_WELCOME_SCREEN:
                            displayWelcomeScreenPref = readBoolean(bundleElementObject, KEY_DISPLAY_WELCOME_SCREEN, DISPLAY_WELCOME_SCREEN_DEFAULT);
                            saveBoolean(displayWelcomeScreenPref, KEY_DISPLAY_WELCOME_SCREEN, sharedPreferenceUtil);
                            break;
                            
                        case KEY_TRUSTED_NETWORK_PROBE_URL:
                            // A missing or non-string probe URL is stored as the empty string.
                            // Unlike the privacy link, this value is not checked against a URL
                            // pattern.
                            trustedNetworkProbeUrlPref = readString(bundleElementObject, KEY_TRUSTED_NETWORK_PROBE_URL, "");
                            saveString(trustedNetworkProbeUrlPref, KEY_TRUSTED_NETWORK_PROBE_URL, sharedPreferenceUtil);
                            break;

                        case KEY_SHOW_DATA_USAGE:
                            final boolean shouldShowDataUsage = readBoolean(bundleElementObject, KEY_SHOW_DATA_USAGE, false);
                            saveBoolean(shouldShowDataUsage, KEY_SHOW_DATA_USAGE, sharedPreferenceUtil);

                            // Because the comparison is against the value stored before this call,
                            // the event is posted only on a real change, in either direction.
                            if (shouldShowDataUsage != origShowDataUsage)
                                EventBus.getDefault().post(new DataUsageSettingChangedEvent());
                            break;

                        case KEY_FILTER_DIAGNOSTICS_VIEW:
                            final boolean filterDiagnosticsView = readBoolean(bundleElementObject, KEY_FILTER_DIAGNOSTICS_VIEW, false);
                            saveBoolean(filterDiagnosticsView, KEY_FILTER_DIAGNOSTICS_VIEW, sharedPreferenceUtil);

                            // Only a false-to-true change clears the existing log buffer and posts
                            // the event. Turning the filter off just saves the flag.
                            if (filterDiagnosticsView && !origFilterDiagnosticsView) {
                                BasicTunnelLogs.getInstance().clear();
                                EventBus.getDefault().post(new DiagnosticsFilterEnabledEvent());
                            }
                            break;

                        case KEY_ENABLE_DEBUG_LOGS_ON_INSTALL:
                            // Worked case: 2 passes validDebugChoices and is saved. If the stored
                            // value was 0, debug logs are enabled and the event is posted. A value
                            // of 3 is replaced by 0.
                            int debugLogsValue = readInt(bundleElementObject, KEY_ENABLE_DEBUG_LOGS_ON_INSTALL, ENABLE_DEBUG_LOGS_ON_INSTALL_DEFAULT);
                            if (!isValidChoice(debugLogsValue, validDebugChoices)) {
                                VpnLogger.error("ACU: " + KEY_ENABLE_DEBUG_LOGS_ON_INSTALL + " : Invalid choice provided: " + debugLogsValue + ". Using default value.");
                                debugLogsValue = ENABLE_DEBUG_LOGS_ON_INSTALL_DEFAULT;
                            }
                            saveInt(debugLogsValue, KEY_ENABLE_DEBUG_LOGS_ON_INSTALL, sharedPreferenceUtil);

                            if (debugLogsValue != origDebugLogsValue) {
                                GeneralUtil.setDebugLogsEnabled((debugLogsValue != 0));
                                EventBus.getDefault().post(new DebugLogsSettingChangedEvent());
                            }
                            break;

                        case KEY_CLIENT_SYNC_INTERVAL:
                            // Only String values are accepted. An Integer 300, for example, falls
                            // back to "240".
                            String newClientSyncInterval = readString(bundleElementObject, KEY_CLIENT_SYNC_INTERVAL, CLIENT_SYNC_INTERVAL_DEFAULT);
                            saveString(newClientSyncInterval, KEY_CLIENT_SYNC_INTERVAL, sharedPreferenceUtil);

                            // Because of short-circuiting, isDtrValid is queried only when the
                            // string changed. The sync manager is then given its own
                            // getLatestSyncInterval value, not newClientSyncInterval.
                            if (!newClientSyncInterval.equals(origClientSyncInterval) && TunnelConfigSyncManager.getInstance().isDtrValid()) {
                                VpnLogger.info("ACU: Client sync interval changed to "+newClientSyncInterval);
                                final TunnelConfigSyncManager syncManager = TunnelConfigSyncManager.getInstance();
                                syncManager.updateSyncInterval(syncManager.getLatestSyncInterval());
                            }
                            break;

                        case KEY_DISALLOW_APPS_LIST:
                            // A comma-separated string is split and trimmed into a set, so "a, b
                            // ,a" becomes {a, b}. An empty string yields a set holding one empty
                            // string.
                            final Set<String> newDisallowedApps = readStringSet(bundleElementObject, KEY_DISALLOW_APPS_LIST, Sets.newHashSet(disallowAppsListDefault));
                            saveStringSet(newDisallowedApps, KEY_DISALLOW_APPS_LIST, sharedPreferenceUtil);

                            // Only removals trigger the profile update. Going from {a, b} to {b,
                            // c} removes a and sends the event; going from {a} to {a, c} sends
                            // nothing.
                            final Set<String> removedApps = Sets.difference(origDisallowedApps, newDisallowedApps);
                            if (!removedApps.isEmpty()) {
                                StateStore.getInstance().getEventSender().sendEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
                            }
                            break;

                        case KEY_MANUAL_VPN_ENABLED:
                            final boolean manualVpnEnabled = readBoolean(bundleElementObject, KEY_MANUAL_VPN_ENABLED, MANUAL_VPN_DEFAULT);
                            saveBoolean(manualVpnEnabled, KEY_MANUAL_VPN_ENABLED, sharedPreferenceUtil);

                            // A change in either direction clears the manual-connection flag, then
                            // notifies the tunnel state machine and the event bus, in that order.
                            if (manualVpnEnabled != origManualVpnEnabled) {
                                StateStore.getInstance().setIsManualConnectionActive(false);
                                StateStore.getInstance().getEventSender().sendEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_MODE_CHANGED));
                                EventBus.getDefault().post(new ManualVpnSettingChangedEvent());
                            }
                            break;

                        case KEY_VPN_TIMEOUT:
                            // The timeout is not range-checked, so any int, including a negative
                            // one, is saved. A bundle that changes both this value and the
                            // disallowed apps can send TUNNEL_PROFILE_UPDATED twice.
                            final int vpnTimeout = readInt(bundleElementObject, KEY_VPN_TIMEOUT, VPN_TIMEOUT_DEFAULT);
                            saveInt(vpnTimeout, KEY_VPN_TIMEOUT, sharedPreferenceUtil);

                            if (vpnTimeout != origVpnTimeout) {
                                StateStore.getInstance().getEventSender().sendEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
                            }
                            break;

                        default:
                            break;
                    }
                }

                // When the key is absent, the stored link is reset to the default. privacyLinkPref
                // is also updated, so a previously custom link now counts as a change in the
                // comparison below.
                if (!appConfigurationBundle.containsKey(KEY_PRIVACY_LINK)) {
                    privacyLinkPref = PRIVACY_LINK_DEFAULT;
                    VpnLogger.info("ACU: PrivacyPolicyLink as key is not present in bundle: "+ PRIVACY_LINK_DEFAULT);
                    sharedPreferenceUtil.putString2(KEY_PRIVACY_LINK, PRIVACY_LINK_DEFAULT);
                }

                // Only these three settings decide the result. The link comparison ignores case,
                // so a link that differs only in letter case counts as unchanged.
                isModified = origPolicyDialogPref != dialogPref
                        || origAnalyticChoicePref != analyticChoicePref
                        || !origPrivacyLinkPref.equalsIgnoreCase(privacyLinkPref);

                // A change is reported only while the privacy dialog is enabled. For example,
                // analytics changing from 1 to 0 with the dialog flag false returns false.
                if (isModified && !dialogPref) {
                    isModified = false;
                }


        } catch (NumberFormatException nfe) {
            // isModified keeps the value it had when the exception was thrown, and any settings
            // saved before that point remain saved.
            VpnLogger.errorWithException("ACU: Got number format exception while trying to update configuration.", nfe);
        }

        VpnLogger.info("ACU: valuesChanged: " + isModified);
        return isModified;
    }


    /**
     * Uses a linear scan over the allowed values. An empty choices array rejects every input.
     */
    static boolean isValidChoice(final int inputData, final int[] choices) {
        for(int choice: choices) {
            if (inputData == choice)
                return true;
        }

        return false;
    }

    /**
     * A Boolean is returned as is. A String is accepted only if it is "true" or "false", ignoring
     * case, so "TRUE" works but "yes" or an Integer 1 gives the default.
     */
    static boolean readBoolean(final Object bundleElement, final String keyName, final boolean defaultValue) {
        if (bundleElement == null) {
            VpnLogger.error("ACU: " + keyName + " : NULL value provided. Setting to default value");
            return defaultValue;
        }

        if (bundleElement instanceof Boolean)
            return (Boolean) bundleElement;
        else if (bundleElement instanceof String && (bundleElement.toString().equalsIgnoreCase("true") || bundleElement.toString().equalsIgnoreCase("false")))
            return Boolean.parseBoolean(bundleElement.toString());
        else {
            // If a user sets the wrong type, then use the default value and also update the same to the user.
            VpnLogger.error("ACU: " + keyName + " : Invalid type of value provided, expected Boolean. Value is: " + bundleElement.toString() + ". Setting to default value");
            return defaultValue;
        }
    }

    /**
     * Despite its name, the isModified parameter is simply the value that gets stored.
     */
    static void saveBoolean(final boolean isModified, final String keyName, final PreferenceStore sharedPreferenceUtil) {
        sharedPreferenceUtil.putBoolean2(keyName, isModified);
        VpnLogger.info("ACU: " + keyName + ": " + isModified);
    }

    /**
     * An Integer is returned as is. A String goes through Integer.parseInt, so " 1" with a space
     * or "1.0" returns the default, without the error log used for other wrong types. Any other
     * type, such as a Long, also falls back to the default.
     */
    static int readInt(final Object bundleElement, final String keyName, final int defaultValue) {
        if (bundleElement == null) {
            VpnLogger.error("ACU: " + keyName + " : NULL value provided. Setting to default value");
            return defaultValue;
        }

        if (bundleElement instanceof Integer)
            return (Integer)bundleElement;
        else if (bundleElement instanceof String)
            try {
                return Integer.parseInt(bundleElement.toString());
            } catch (final NumberFormatException nfe) {
                return defaultValue;
            }
        else {
            // If a user sets the wrong type, then use the default value and also update the same to the user.
            VpnLogger.error("ACU: " + keyName + " : Invalid type of value provided, expected Integer. Value is: " + bundleElement.toString() + ". Setting to default value");
            return defaultValue;
        }
    }

    static void saveInt(final int data, final String keyName, final PreferenceStore sharedPreferenceUtil) {
        sharedPreferenceUtil.putInt2(keyName, data);
        VpnLogger.info("ACU: " + keyName + ": " + data);
    }

    /**
     * Only a String is accepted. Any other non-null type, for example an Integer, is logged and
     * replaced by defaultValue.
     */
    static String readString(final Object bundleElement, final String keyName, final String defaultValue) {
        if(bundleElement == null){
            VpnLogger.error("ACU: " + keyName + " : NULL value provided. Setting to default value");
            return defaultValue;
        }

        if (bundleElement instanceof String)
            return (String)bundleElement;
        else {
            // If a user sets the wrong type, then use the default value and also update the same to the user.
            VpnLogger.error("ACU: " + keyName + " : Invalid type of value provided, expected Boolean. Value is: " + bundleElement.toString() + ". Setting to default value");
            return defaultValue;
        }
    }

    static void saveString(final String data, final String keyName, final PreferenceStore sharedPreferenceUtil) {
        sharedPreferenceUtil.putString2(keyName, data);
        VpnLogger.info("ACU: " + keyName + ": " + data);
    }

    /**
     * Only a single comma-separated String is accepted. A String array or any other type falls
     * back to defaultValue.
     */
    static Set<String> readStringSet(final Object bundleElement, final String keyName, final Set<String> defaultValue) {
        if (bundleElement == null) {
            VpnLogger.error("ACU: " + keyName + " : NULL value provided. Setting to default value");
            return defaultValue;
        } else if (bundleElement instanceof String) {
            return Sets.newHashSet(Splitter.on(",").trimResults().split((String)bundleElement));
        } else {
            VpnLogger.error("ACU: " + keyName + " : Invalid type of value provided, expected String Set. Value is: " + bundleElement.toString() + ". Setting to default value");
            return defaultValue;
        }
    }

    static void saveStringSet(final Set<String> data, final String keyName, final PreferenceStore sharedPreferenceUtil) {
        sharedPreferenceUtil.putStringSet2(keyName, data);
        // data must be non-null here, because toString is called on it after the store write.
        VpnLogger.info("ACU: " + keyName + ": " + data.toString());
    }

    /**
     * Writes every key, including the privacy link that marks first use. The literal false and ""
     * match the defaults that the show-data-usage and probe-URL cases use in saveAppConfiguration.
     * A null store makes this a no-op.
     */
    static void saveDefaults(final PreferenceStore sharedPreferenceUtil) {
        if (sharedPreferenceUtil == null)
            return;

        sharedPreferenceUtil.putBoolean2(KEY_DISPLAY_PRIVACY_DIALOG, DISPLAY_DIALOG_DEFAULT);
        sharedPreferenceUtil.putInt2(KEY_ANALYTICS_CHOICE, ANALYTICS_CHOICE_DEFAULT);
        sharedPreferenceUtil.putBoolean2(KEY_CRASH_CHOICE, CRASH_CHOICE_DEFAULT);
        sharedPreferenceUtil.putString2(KEY_PRIVACY_LINK, PRIVACY_LINK_DEFAULT);
        sharedPreferenceUtil.putBoolean2(KEY_DISPLAY_WELCOME_SCREEN, DISPLAY_WELCOME_SCREEN_DEFAULT);
        sharedPreferenceUtil.putString2(KEY_TRUSTED_NETWORK_PROBE_URL, "");
        sharedPreferenceUtil.putBoolean2(KEY_SHOW_DATA_USAGE, false);
        sharedPreferenceUtil.putBoolean2(KEY_FILTER_DIAGNOSTICS_VIEW, FILTER_DIAGNOSTICS_VIEW_DEFAULT);
        sharedPreferenceUtil.putInt2(KEY_ENABLE_DEBUG_LOGS_ON_INSTALL, ENABLE_DEBUG_LOGS_ON_INSTALL_DEFAULT);
        sharedPreferenceUtil.putString2(KEY_CLIENT_SYNC_INTERVAL, CLIENT_SYNC_INTERVAL_DEFAULT);
        sharedPreferenceUtil.putStringSet2(KEY_DISALLOW_APPS_LIST, Sets.newHashSet(disallowAppsListDefault));
        sharedPreferenceUtil.putBoolean2(KEY_MANUAL_VPN_ENABLED, MANUAL_VPN_DEFAULT);
        sharedPreferenceUtil.putInt2(KEY_VPN_TIMEOUT, VPN_TIMEOUT_DEFAULT);
    }
}
