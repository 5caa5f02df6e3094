/*
 * Background work service that keeps the tunnel's stored VPN profile list in step with the
 * profiles ProfileParserUtil retrieves, and reacts to SDK callbacks. Intents (update, fetch,
 * default, app-list message) and profile broadcasts all lead to handleProfileUpdate. It compares
 * the fresh list with the one held by the StateStore singleton's profiles manager, replaces and
 * persists it, refreshes the allowlist and posts tunnel events through the StateStore event
 * sender. After each update, notifySelectedProfileChanged re-derives the default and selected
 * profile IDs. The clear-data callback wipes profiles, cached tunnel config, selections, privacy
 * state and enrollment.
 */
package com.lanrilor.tunnel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrilor.sdk.LanriLorSDKBaseIntentService;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.EventDispatcher;
import com.lanrilor.tunnel.client.fsm.PrivacyNotificationHelper;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.privacy.DialogUtil;
import com.lanrilor.tunnel.events.BooleanFlag;
import com.lanrilor.tunnel.privacy.events.ProfileListUpdatedEvent;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;
import com.lanrilor.tunnel.util.AppConfigUtil;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.ProfileParserUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanriLorSDKIntentService extends LanriLorSDKBaseIntentService {

    private static final String LOG_TAG = LanriLorSDKIntentService.class.getSimpleName();

    /**
     * Returns true only when the stored selected profile ID actually changed. ensureDefaultProfile
     * runs first, so the default is already valid or cleared before the selection is checked
     * against it.
     */
    static boolean checkForDefaultAndAutoSelectProfile(final StateStore stateStore) {
        VpnLogger.debug(LOG_TAG + ": checkForDefaultAndAutoSelectProfile(StateStore) entering");
        boolean selectedProfileChanged = false;
        final String defaultProfile = ensureDefaultProfile(stateStore);
        // no profile available, clear selected profile
        if (!GeneralUtil.isNotEmpty(defaultProfile)) {
            final String selectedProfile = stateStore.getSelectedProfileId();
            stateStore.setSelectedProfileId("");

            // Example: selection "abc" with no profiles is cleared and returns true; a selection
            // that was already empty returns false.
            selectedProfileChanged = GeneralUtil.isNotEmpty(selectedProfile);
        } else {
            // While this flag is set, a selection that is stale or empty is kept as it is.
            if (!stateStore.isProfileDisconnectedByUser()) {
                final String selectedProfile = stateStore.getSelectedProfileId();
                if (!GeneralUtil.isNotEmpty(selectedProfile)
                    || !profileExists(stateStore.getVpnProfilesManager().getServerConfigs(), selectedProfile)) {
                    VpnLogger.debug(LOG_TAG + ": setting selected profile: " + selectedProfile + " to default profile: " + defaultProfile);
                    stateStore.setSelectedProfileId(defaultProfile);
                    // Example: selection "" with default "p1" becomes "p1" and returns true.
                    // Because profileExists ignores case, a selection "P1" against a list holding
                    // "p1" is kept unchanged.
                    selectedProfileChanged = !defaultProfile.equals(selectedProfile);
                }
            }
        }
        return selectedProfileChanged;
    }

    // check for current default and set it up if needed
    private static String ensureDefaultProfile(final StateStore stateStore) {
        VpnLogger.debug(LOG_TAG + ": Checking the default profile status");
        final List<NativeServerConfig> profiles2 = stateStore.getVpnProfilesManager().getServerConfigs();
        if (profiles2 != null && !profiles2.isEmpty()) {
            String uuid = stateStore.getDefaultProfileUuid();
            if (GeneralUtil.isNotEmpty(uuid)
                && profileExists(profiles2, uuid)) {
                return uuid;
            }
            uuid = profiles2.get(0).getProfileUID();
            VpnLogger.debug(LOG_TAG + ": new default profile: " + uuid + ", was: " + stateStore.getDefaultProfileUuid());
            stateStore.setDefaultProfileUuid(uuid);
            return uuid;
        }
        VpnLogger.debug(LOG_TAG + ": clearing default profile, was: " + stateStore.getDefaultProfileUuid());
        stateStore.setDefaultProfileUuid("");
        return null;
    }

    /**
     * Reselects profiles against the current list and posts TUNNEL_PROFILE_UPDATED only when the
     * selection moved.
     */
    private void notifySelectedProfileChanged() {
        final boolean selectedProfileChanged = checkForDefaultAndAutoSelectProfile(StateStore.getInstance());
        VpnLogger.debug(LOG_TAG + ": selectedProfileChanged: " + selectedProfileChanged);

        if (selectedProfileChanged) {
            final EventDispatcher eventSender = StateStore.getInstance().getEventSender();
            // A missing event sender is logged rather than dereferenced.
            if (eventSender != null) {
                eventSender.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
            } else {
                VpnLogger.error(LOG_TAG + ": Event sender does not exist");
            }
        }
    }

    /**
     * Cancels any running config fetch before resetting its state, then removes both cached
     * endpoint entries (last fetch time and JSON response) from the SDK preferences, each in its
     * own asynchronously applied edit.
     */
    private void clearTunnelConfigCache() {
        TunnelConfigSyncManager.getInstance().cancelFetch();
        TunnelConfigSyncManager.getInstance().resetState();
        SDKContext ddSdkContext = SdkContextHolder.getInstance();
        SharedPreferences sharedPreferences = ddSdkContext.getPreferences();
        sharedPreferences.edit().remove("tunnelConfigEndpointLastFetchTime").apply();
        sharedPreferences.edit().remove("tunnelConfigEndpointJsonResponse").apply();
    }

    private static void retrieveAllowlistedApps() {
        ProfileParserUtil.retrieveAllowlistedAppsFromAnchorApp();
    }

    /**
     * Profiles and the tunnel config cache are dropped before ENTERPRISE_WIPE is posted. Storage
     * is compacted only after that, and the selections, privacy state, privacy-screen flag and
     * enrollment are reset last, ending with a false BooleanFlag on the default EventBus.
     */
    private void handleEnterpriseWipe() {
        VpnLogger.debug(LOG_TAG + ": Handling the enterprise wipe");
        final StateStore stateStore = StateStore.getInstance();
        stateStore.getVpnProfilesManager().clear();
        clearTunnelConfigCache();
        stateStore.getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.ENTERPRISE_WIPE));
        stateStore.getVpnStorage().compact();
        stateStore.setSelectedProfileId("");
        stateStore.setDefaultProfileUuid("");
        stateStore.getPrivacyUtil().resetPrivacy();
        PreferenceStore.getInstance().putBoolean("PrivacyScreenShown", false);
        stateStore.setIsEnrolled(false);
        EventBus.getDefault().post(new BooleanFlag(false));
    }

    /**
     * Builds the new allowlist from the selected profile's packages, matching the UID without
     * regard to case, or from the first profile when no profile matches. The list must be
     * non-empty because of get(0), and handleProfileUpdate checks this. The HashSet removes
     * duplicates, so the stored list order is unspecified.
     */
    private void updateAllowlist(final List<NativeServerConfig> nativeServerConfigList) {
        final String selectedProfile = StateStore.getInstance().getSelectedProfileId();
        boolean selectedProfileExists = false;

        final Set<String> allowlist = new HashSet<>();

        for (final NativeServerConfig iter : nativeServerConfigList) {
            if(iter.getProfileUID().equalsIgnoreCase(selectedProfile)) {
                selectedProfileExists = true;
                final List<String> profiles = iter.getAllowlistedPackagesList();
                for (String profile : profiles) {
                    allowlist.add(profile);
                }
                // Only the first profile whose UID matches contributes packages.
                break;
            }
        }

        // Selected Profile does not exist any more, default to  first profile allowlist
        if (!selectedProfileExists) {
            final NativeServerConfig nativeServerConfig = nativeServerConfigList.get(0);
            if (nativeServerConfig != null) {
                final List<String> profiles = nativeServerConfig.getAllowlistedPackagesList();
                for (String profile : profiles) {
                    allowlist.add(profile);
                }
            }
        }
        // The previous allowlist is read before it is overwritten, so the two can be compared
        // below.
        final List<String> currentAllowlist = StateStore.getInstance().getAllowlist();
        final List<String> allowlistedPackagesList = new ArrayList<>();
        allowlistedPackagesList.addAll(allowlist);
        // The set has already been copied into the stored list, so it can be trimmed below without
        // affecting what was saved.
        StateStore.getInstance().setAllowlist(allowlistedPackagesList);

        // Display notification if any new apps added to the allow list
        if (currentAllowlist == null) {
            // With no previous list there is nothing to compare against, so no notification is
            // shown.
            return;
        }
        // What remains after this loop is the set of newly added packages. Example: previous [a,
        // b] and new {a, c} leaves {c}, so the notification is shown; new {a} leaves nothing.
        // Removed packages never trigger it.
        for (String app : currentAllowlist) {
            allowlist.remove(app);
        }
        if (allowlist.isEmpty()) {
            return;
        }
        DialogUtil.showAllowlistChangeNotification();
    }

    private static void fetchProfilesFromAnchorApp() {
        ProfileParserUtil.retrieveProfilesFromAnchorApp(null);
    }

    /**
     * Case-insensitive UID lookup. A null or empty list gives false, and a null ID never matches
     * because equalsIgnoreCase(null) is false.
     */
    private static boolean profileExists(final List<NativeServerConfig> profiles, final String newProfileId) {
        VpnLogger.debug(LOG_TAG + ": profileExists() entering");
        boolean exists = false;

        if (profiles != null && !profiles.isEmpty()) {
            for (final NativeServerConfig serverConfig : profiles) {
                final String currentProfileId = serverConfig.getProfileUID();
                if (currentProfileId.equalsIgnoreCase(newProfileId)) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * Static entry point. A null intent or a missing application context is logged and dropped;
     * otherwise the intent goes to the base class's background start, targeting this service.
     */
    public static void startProfileService(Intent intent) {
        VpnLogger.debug(LOG_TAG + ": Start service with intent: " + intent);
        if (intent == null) {
            VpnLogger.error(LOG_TAG + ": intent is null");
            return;
        }
        Context context = BaseSdkApplication.getAppContext();
        if (context == null) {
            VpnLogger.error(LOG_TAG + ": unable to get context");
            return;
        }

        LanriLorSDKBaseIntentService.startBackgroundService(context, intent, LanriLorSDKIntentService.class);
    }

    @Override
    protected void onAnchorAppStatusChanged(final Context context, final com.lanrilor.sdk.profile.ProfileCounters anchorAppStatus) {
        // Only logs the reported major and minor values; no state changes.
        VpnLogger.info(LOG_TAG + ": onAnchorAppStatusReceived()DND"
            + anchorAppStatus.getMajor() + "Exit Mode" + anchorAppStatus.getMinor());

    }

    @Override
    protected void onAnchorAppUpgraded(final Context context, final boolean isUpgrade) {
        VpnLogger.info(LOG_TAG + ": onAnchorAppUpgrade() isupgrade-" + isUpgrade);
        handleProfileUpdate(false, "");
    }

    @Override
    protected void onAppConfigurationReceived(Bundle bundle) {
        VpnLogger.info(LOG_TAG + ": onApplicationConfigurationChange()");
        // The configuration is saved only when a bundle is present and the app is neither profile
        // owner nor device owner. The privacy notification appears only when the save reports
        // true.
        if (bundle != null && !Application.isProfileOrDeviceOwner()) {
            if(AppConfigUtil.saveAppConfiguration(bundle, PreferenceStore.getInstance()))
                new PrivacyNotificationHelper(this).showPrivacyPolicyNotification();
        }
    }

    @Override
    protected void onApplicationProfile(Context context, String s, com.lanrilor.sdk.profile.ProfileConfig profileConfig) {
        VpnLogger.info(LOG_TAG + ": onApplicationProfileReceived()");
    }

    @Override
    protected void onClearApplicationData(Context context, ClearReasonCode clearReasonCode) {
        VpnLogger.info(LOG_TAG + ": onClearAppDataCommandReceived()");
        // Every clear request triggers the full wipe, whatever its reason code.
        handleEnterpriseWipe();
    }

    /**
     * Fetches the fresh profile list and compares it with the stored one. The list is replaced and
     * tunnel events are posted when it differs, or when an added package belongs to the selected
     * profile. The list is always persisted, a ProfileListUpdatedEvent is always posted and the
     * selection is re-derived.
     */
    public void handleProfileUpdate(final boolean packageAdded, String packageName) {
        final List<NativeServerConfig> profiles2 = ProfileParserUtil.retrieveProfiles(null);
        List<NativeServerConfig> configs = StateStore.getInstance().getVpnProfilesManager().getServerConfigs();


        // True only when the fresh list and the stored list are both empty (or the stored one is
        // null).
        final boolean currentEmpty = profiles2.isEmpty() && (configs == null || configs.isEmpty());
        final boolean identical = GeneralUtil.isListIdentical(profiles2, configs);
        // Check whether the added package is one of the allowed apps for the selected profile
        boolean packageInstalledforSelectedProfile = false;
        if (!currentEmpty && packageAdded) {

            final NativeServerConfig selectedProfile = StateStore.getInstance().getVpnProfilesManager().getServerConfig(StateStore.getInstance().getSelectedProfileId());
            if(selectedProfile != null) {
                List<String> allowedApps = selectedProfile.getAllowlistedPackagesList();
                if(allowedApps!= null) {
                    for(String app : allowedApps) {
                        // A package counts on an exact match or when its name contains an
                        // allowlisted entry. Example: entry "com.a" with package "com.a.b" matches
                        // through the substring check.
                        if(app.equals(packageName)) {
                            packageInstalledforSelectedProfile = true;
                            break;
                        } else if(packageName != null && packageName.contains(app)) {
                            packageInstalledforSelectedProfile = true;
                            break;
                        }
                    }
                }
            }

        }
        VpnLogger.debug(LOG_TAG + ": handleProfileUpdate: is list empty: " + currentEmpty + ", is list identical: " + identical + " , packageInstalledforSelectedProfile: " + packageInstalledforSelectedProfile);
        // Each new config's log line is written only when the list differs from the stored one.
        if (!identical) {
            for (NativeServerConfig config : profiles2) {
                BasicTunnelLogs.getInstance().info(config.getBasicLogString());
            }
        }
        if (!currentEmpty && (!identical || packageInstalledforSelectedProfile)) {
            // The selected profile is captured before the list is replaced so it can be compared
            // with its replacement afterwards.
            final NativeServerConfig currentSelectedProfile = StateStore.getInstance().getVpnProfilesManager().getServerConfig(StateStore.getInstance().getSelectedProfileId());
            // Guards the get(0) inside updateAllowlist. If the new list is empty but the old one
            // was not, the allowlist is left as it was while the stored list is still emptied.
            if (!profiles2.isEmpty()) {
                updateAllowlist(profiles2);
            }

            StateStore.getInstance().getVpnProfilesManager().setServerConfigs(profiles2);
            // While the VPN runs, a selected profile that has disappeared posts
            // TUNNEL_PROFILE_REMOVED. A changed profile (compareTo not 0) or a matching installed
            // package posts TUNNEL_PROFILE_UPDATED. When the VPN is not running,
            // TUNNEL_PROFILE_LIST_FETCHED is posted instead.
            if (StateStore.getInstance().isVpnStarted()) {

                final NativeServerConfig updatedSelectedProfile = StateStore.getInstance().getVpnProfilesManager().getServerConfig(StateStore.getInstance().getSelectedProfileId());
                if (updatedSelectedProfile == null) {
                    // the profile is no longer present
                    StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_REMOVED));
                } else {
                    // A selection that was absent before but present now counts as updated.
                    if (currentSelectedProfile == null || currentSelectedProfile.compareTo(updatedSelectedProfile) != 0 || packageInstalledforSelectedProfile) {
                        // the profile has been updated
                        StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_UPDATED));
                    }
                }
            } else {
                StateStore.getInstance().getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_LIST_FETCHED));
            }
        } else if (currentEmpty) {
            // new list is empty, reset existing list (it should already be empty)
            StateStore.getInstance().getVpnProfilesManager().setServerConfigs(profiles2);
        }

        // Runs on every call, even when nothing was replaced.
        StateStore.getInstance().getVpnProfilesManager().persist();

        EventBus.getDefault().post(new ProfileListUpdatedEvent());

        // Runs after setServerConfigs, so the default and selection are re-derived against the new
        // list.
        notifySelectedProfileChanged();
    }


    @Override
    protected void onHandleWork(Intent intent) {
        VpnLogger.debug(LOG_TAG + ": onHandleWork(" + intent + ") calling onHandleIntent");
        // Intents are ignored when null or when the app is installed in Knox. Actions are compared
        // without regard to case.
        if (intent != null && !Application.isInstalledInKnox()) {
            final String action = intent.getAction();
            if ("com.lanrilor.tunnel.PROFILE_UPDATE".equalsIgnoreCase(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing packageAdded extra reads as false, so such an update only replaces
                    // the list when it has changed.
                    boolean packageAdded = extras.getBoolean("packageAdded");
                    String packageName = extras.getString("packageName");
                    VpnLogger.debug(LOG_TAG + ": packageAdded: " + packageAdded + " packageName: " + packageName);
                    handleProfileUpdate(packageAdded, packageName);
                } else {
                    handleProfileUpdate(false, "");
                }
            } else if ("com.lanrilor.tunnel.PROFILE_FETCH".equalsIgnoreCase(action)) {
                fetchProfilesFromAnchorApp();
                retrieveAllowlistedApps();
                handleProfileUpdate(false, "");
            } else if ("com.lanrilor.tunnel.PROFILE_DEFAULT".equalsIgnoreCase(action)) {
                // Only re-derives the default and selected profiles; the profile list is not
                // fetched.
                notifySelectedProfileChanged();
            } else {
                String messageType = intent.getStringExtra("message_type");
                String tunnelUuid = intent.getStringExtra("tunnel_UUID");
                VpnLogger.debug(LOG_TAG + ": message type is " + messageType);
                try {
                    // A failure to obtain the SDK manager is logged and processing continues.
                    BaseSdkApplication.getInstance().getSdkManager();
                } catch (LanriLorSDKException e) {
                    VpnLogger.errorWithException(LOG_TAG + "Failed to get SDK Manager", e);
                }

                if ("profile_group_tunnel_appList".equalsIgnoreCase(messageType)) {

                    try {
                        // Profiles are fetched first only when a tunnel UUID is given and storage
                        // holds no entries for it.
                        if (tunnelUuid != null) {
                            final java.util.Map<String, String> profiles2 =
                                    StateStore.getInstance().getVpnStorage().load(tunnelUuid);
                            if (profiles2.isEmpty()) {
                                fetchProfilesFromAnchorApp();
                            }
                        }
                    } catch (IStorage.StorageException e) {
                        // The storage failure is logged, and the allowlist retrieval and profile
                        // update below still run.
                        VpnLogger.errorWithException(LOG_TAG + ": Exception when fetching the tunnel profile using uuid: " + e.getMessage(), e);
                    }
                    retrieveAllowlistedApps();
                    handleProfileUpdate(false, "");
                } else {
                    // Other message types go to the base class's handling.
                    super.onHandleWork(intent);
                }
            }
        }

    }

    /**
     * Method called when the profile is received or updated on the device
     */
    @Override
    protected void onProfileBroadcast(Context context, String type, String uuid, boolean isInstalled) {
        // The base class handles every broadcast before this type filter runs.
        super.onProfileBroadcast(context, type, uuid, isInstalled);
        VpnLogger.info(LOG_TAG + ": handleProfileReady() " + type + "  isInstalled-" + isInstalled);
        // Only VPN and work tunnel profile types trigger a refresh.
        if ("com.lanrilor.android.vpn".equalsIgnoreCase(type) || "com.lanrilor.android.androidwork.tunnel".equalsIgnoreCase(type)) {
            fetchProfilesFromAnchorApp();
            retrieveAllowlistedApps();
            handleProfileUpdate(false, "");
        } else {
            VpnLogger.warn(LOG_TAG + ": handleProfileReady() Unknown Type - " + type);
        }
    }
}
