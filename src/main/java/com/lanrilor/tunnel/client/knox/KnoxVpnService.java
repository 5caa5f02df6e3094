/*
 * Exposes a bound service whose binder answers a VPN provider interface. It stores tunnel profiles
 * as JSON keyed by profile UID in the state store's VPN storage and steers which profile the
 * tunnel uses by posting events through the state store's event sender. Most binder entry points
 * compare Binder.getCallingUid() with allowedUid and return a fixed refusal value on a mismatch;
 * several then only return a constant. Profiles arrive through createConnection (reached via
 * getVpnType), are read via getConnection and getVpnProfileNames, are selected by getVpnStatus,
 * disconnected by getStatusCode and removed by getVpnPriority. As an intent service it also
 * reloads all profiles on the update action.
 */
package com.lanrilor.tunnel.client.knox;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.tunnel.bus.events.ProfileListChangedEvent;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.google.gson.JsonSyntaxException;
import android.app.enterprise.CertificateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Per Process VPN implementation for Android Knox devices. */
public class KnoxVpnService extends IntentService {

    /** Callbacks. */
    public interface TunnelServiceCallbacks {

        /** Marks the tunnel as installed in Knox. */
        void enableTunnel();

        /**
         * Retrieve Device UID.
         *
         * @return {@link String} Device UID.
         */
        String getDeviceUid() throws SecurityException;

        /** Returns true if the tunnel is marked as installed in Knox. */
        boolean isTunnelEnabled();
    }

    /** Action requesting a reload of the Knox profiles. */
    private static String KNOXSERVICE_UPDATE_PROFILE_ACTION =
            "KNOX_SERVICE_UPDATE_PROFILE_ACTION";

    /**
     * Binder implementing the Knox VPN service provider interface. Calls are only honoured when
     * they come from the system UID.
     */
    class KnoxVpnBinder extends app.vpn.aidl.KnoxVpnService.Stub {
        /**
         * Compared with Binder.getCallingUid(), which reports the process behind the current IPC
         * call. Because getVpnType and getVpnName call createConnection and getConnection on the
         * same thread, those checks still see the remote caller.
         */
        private int allowedUid = 1000; // SYSTEM UID

        /** @return {@link Integer} representing 1000 */
        public int getAllowedUid() {
            return allowedUid;
        }

        /**
         * Spawns a Socket Listener for a platform specific VPN type profile.
         *
         * @param profileCfg the JSON representation of a Tunnel Server Profile configuration
         * @param callbacks interface to access and modify the tunnel state
         * @return 0 for Success or 1 for Errors
         */
        public int createConnection(final String profileCfg, TunnelServiceCallbacks callbacks) {
            // The installed flag is set before the caller check below, so it is set for refused
            // calls too.
            if (!callbacks.isTunnelEnabled()) {
                callbacks.enableTunnel();
            }

            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::CreateConnection() Illegal Calling UID: "
                                + Binder.getCallingUid());
                // A refused caller gets 1, the same value as a parse or storage failure.
                return 1;
            }

            VpnLogger.debug("KnoxVpnService::CreateConnection()");

            try {
                // A null parse result returns 1; JSON syntax errors are thrown and caught at the
                // end of the method.
                NativeServerConfig nativeServerConfig = KnoxProfileParser.parseProfile(profileCfg);
                if (nativeServerConfig == null) {
                    return 1;
                }

                boolean isException = false;
                StateStore stateStore = StateStore.getInstance();
                try {
                    // The raw JSON is stored under the profile UID. On a storage error the whole
                    // storage, every other profile included, is cleared before the single retry.
                    stateStore.getVpnStorage()
                            .update(nativeServerConfig.getProfileUID(), profileCfg);
                } catch (IStorage.StorageException exc) {
                    isException = true;
                    VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);

                    stateStore.getVpnStorage().clearAll();
                }

                // Retry once after the storage has been reset
                if (isException) {
                    // This retry is outside the inner try. If it fails, the outer catch logs the
                    // error and the method returns 1.
                    stateStore.getVpnStorage()
                            .update(
                                    nativeServerConfig.getProfileUID(),
                                    profileCfg);
                }

                VpnLogger.debug(
                        "KnoxVpnService::CreateConnection("
                                + nativeServerConfig.getProfileUID()
                                + ")");

                // getDeviceUid may throw SecurityException. The outer catch then returns 1, even
                // though the profile is already stored.
                nativeServerConfig.setDeviceUDID(callbacks.getDeviceUid());

                // The parsed config joins the profiles manager whether or not it becomes the
                // selected profile.
                stateStore.getVpnProfilesManager().addServerConfig(nativeServerConfig);

                List<String> allowedPkgList = nativeServerConfig.getAllowlistedPackagesList();

                String previouslySelectedKnoxProfileId = stateStore.getPreviouslySelectedKnoxProfile();
                // getVpnPriority records the UID of a removed selected profile. When that same UID
                // is pushed again, this flag lets it take back the selection even if another
                // profile is selected now.
                final boolean isAdminOverriding = (previouslySelectedKnoxProfileId != null && previouslySelectedKnoxProfileId.equals(nativeServerConfig.getProfileUID()));

                if (isAdminOverriding) {
                    // The marker is cleared right away, so only the first re-push after a removal
                    // counts as an override.
                    stateStore.setPreviouslySelectedKnoxProfile(null);
                }

                // A profile is auto-selected when it overrides, or when nothing is selected and it
                // lists allowed packages, provided at least one of them is installed. Example:
                // nothing selected, allowed list ["a", "b"], only "b" installed: the loop stops at
                // "b" and this profile is selected. An override with an empty list selects
                // nothing, although the marker was already cleared.
                if (isAdminOverriding || (!GeneralUtil.isNotEmpty(stateStore.getSelectedProfileId()) && !allowedPkgList.isEmpty())) {
                    boolean isAnyAllowedAppInstalled = false;
                    for (String pkg : allowedPkgList) {
                        if (GeneralUtil.isPackageInstalled(pkg)) {
                            isAnyAllowedAppInstalled = true;
                            break;
                        }
                    }
                    if (isAnyAllowedAppInstalled) {
                        stateStore.setSelectedProfileId(nativeServerConfig.getProfileUID());

                        TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
                        event.getData().putString("KEY_SERVER_CONFIG_ID", nativeServerConfig.getProfileUID());
                        // The selection event carries the profile UID under KEY_SERVER_CONFIG_ID,
                        // the same key getVpnStatus and getVpnPriority use.
                        StateStore.getInstance().getEventSender().postEvent(event);
                    }
                }


                // Success is reported once the profile is stored and added, whether or not it was
                // selected.
                return 0;

            } catch (JsonSyntaxException exception) {
                VpnLogger.errorWithException(
                        "KnoxVpnService: Failed to parse profile to object", exception);
            } catch (Exception exception) {
                VpnLogger.errorWithException("KnoxVpnService: Failed to parse profile", exception);
            }
            // Reached only after one of the catches above.
            return 1;
        }

        /**
         * Retrieves Tunnel Server Profile details for the given vpnUUID. The Profile must already be
         * in tunnel storage.
         *
         * @param vpnUUID the profile identifier
         * @param callbacks - interface to receive tunnel state / access modification events
         * @return null or {@link String} JSON profile representation for the given vpnUUID
         */
        public String getConnection(String vpnUUID, TunnelServiceCallbacks callbacks) {
            // Marks the tunnel installed before the caller check, as createConnection does.
            if (!callbacks.isTunnelEnabled()) {
                callbacks.enableTunnel();
            }

            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::GetConnection("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return null;
            }
            VpnLogger.debug("KnoxVpnService::GetConnection(" + vpnUUID + ")");
            // A null or empty id returns null without touching storage.
            if (!GeneralUtil.isNotEmpty(vpnUUID)) {
                return null;
            }
            String profile = null;
            try {
                // load returns a map, and the JSON is looked up under the same id. On a storage
                // error all storage is cleared and null is returned.
                profile = StateStore.getInstance().getVpnStorage().load(vpnUUID).get(vpnUUID);
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
            }
            return profile;
        }

        /** {@inheritDoc} */
        @Override
        public int getVpnState(String vpnUUID) {
            // Refused callers get 1, which is also the value returned for a stored profile that is
            // not active.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::GetState("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return 1;
            }
            VpnLogger.debug("KnoxVpnService::GetState(" + vpnUUID + ")");

            // A missing id, or one with no stored profile, returns 6.
            if (!GeneralUtil.isNotEmpty(vpnUUID)) {
                return 6;
            }

            String profile = null;
            try {
                profile = StateStore.getInstance().getVpnStorage().load(vpnUUID).get(vpnUUID);
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
            }
            if (!GeneralUtil.isNotEmpty(profile)) {
                return 6;
            }

            String currentProfileUid = StateStore.getInstance().getSelectedProfileId();
            // Only the selected profile reports live state: CONNECTING maps to 2, CONNECTED maps
            // to 4, and any other state maps to 1. Profiles that are not selected always report 1.
            if (GeneralUtil.isNotEmpty(currentProfileUid) && currentProfileUid.contentEquals(vpnUUID)) {
                switch (StateStore.getInstance().getVpnState()) {
                    case CONNECTING:
                        return 2; // VPN_CONNECTION_STATE_CONNECTING;
                    case CONNECTED:
                        return 4; // VPN_CONNECTION_STATE_CONNECTED;
                    default:
                        return 1;
                }
            }
            return 1;
        }

        /** This API is not currently used by AW Tunnel Client Reserved for Future */
        @Override
        public String getVpnDescription(String vpnUUID) {
            // Returns null in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::getErrorString("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return null;
            }
            return null;
        }

        /** {@inheritDoc} */
        @Override
        public int getStatusCode(String vpnUUID) {
            // Refused callers get -1, the same value returned when the profile is stored but not
            // selected.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::StopConnection("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return -1;
            }
            VpnLogger.debug("KnoxVpnService::StopConnection(" + vpnUUID + ")");

            // An empty id, or one with no stored profile, returns 1.
            if (!GeneralUtil.isNotEmpty(vpnUUID)) {
                return 1;
            }

            String profile = null;
            try {
                profile = StateStore.getInstance().getVpnStorage().load(vpnUUID).get(vpnUUID);
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
            }
            if (!GeneralUtil.isNotEmpty(profile)) {
                return 1;
            }

            String currentProfileUid = StateStore.getInstance().getSelectedProfileId();

            // Only the selected profile can be stopped. A disconnect event is posted and 0 is
            // returned, while the selected id and the user-disconnect flag are left unchanged.
            if (GeneralUtil.isNotEmpty(currentProfileUid) && currentProfileUid.contentEquals(vpnUUID)) {
                TunnelEventsContract.Event disconnectTunnelEvent = TunnelEventsContract.obtain(TunnelEventsContract.EventType.DISCONNECT_NOTIFICATION);
                StateStore.getInstance().getEventSender().postEvent(disconnectTunnelEvent);
                return 0;
            }
            return -1;
        }

        /** Refer to {@link KnoxVpnBinder#createConnection(String, TunnelServiceCallbacks)} */
        @Override
        public int getVpnType(String vpnUUID) {
            // Forwards its argument to createConnection as the profile JSON, with a fresh
            // callbacks helper.
            return createConnection(vpnUUID, createHelper());
        }

        /**
         * Return all Profile for current knox user.
         *
         * @return a {@link List} of server profiles
         */
        @Override
        public List<String> getVpnProfileNames() {
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::GetAllConnections() Illegal Calling UID: "
                                + Binder.getCallingUid());
                return Collections.emptyList();
            }

            VpnLogger.debug("KnoxVpnService::GetAllConnections()");

            final ArrayList<String> result;
            try {
                // Copies the values of the map returned by load(null) into a new list. Those
                // values are stored profile JSON strings, not display names.
                result =
                        new ArrayList<String>(
                                StateStore.getInstance()
                                        .getVpnStorage()
                                        .load(null)
                                        .values());
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
                // On a storage error all storage is cleared and an empty list is returned, the
                // same result a refused caller gets.
                return Collections.emptyList();
            }
            return result;
        }

        /** Not used for reference only. */
        @Override
        public boolean setVpnEnabled(String vpnUUID, boolean autoRetry) {
            // Returns false in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::setAutoRetryOnConnectionError("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return false;
            }
            return false;
        }

        /** Not used for reference only. */
        @Override
        public boolean applyPolicy(
                String vpnUUID, boolean pinType, List certFingerPrintList, int criteria) {
            // Returns false in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::setServerCertValidationUserAcceptanceCriteria("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return false;
            }
            return false;
        }

        /** Reserved for Future Not currently Used. */
        @Override
        public int setVpnValue(String vpnUUID, int modeOfOperation) {
            // Returns 1 in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::setVpnModeOfOperation("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return 1;
            }
            return 1;
        }

        /** Reserved for Future Currently Not Used. */
        @Override
        public int getVpnMode(String vpnUUID) {
            // Returns 0 in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::getVpnModeOfOperation("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return 0;
            }
            return 0;
        }

        /**
         * This API is used to start Connecting VPN profile Note : Before this API is call, the VPN
         * profile should already be pushed to the KnoxVpnService using CreateConnection API
         *
         * @return 0 if the profile was selected for connection, else an error code
         */
        @Override
        public int getVpnStatus(String vpnUUID) {
            // Refused callers get -1, the same value returned when the profile is already
            // selected.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::StartConnection("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return -1;
            }
            VpnLogger.debug("KnoxVpnService::StartConnection(" + vpnUUID + ")");

            // An empty id, or one with no stored profile, returns 1; the profile must have been
            // pushed through createConnection first.
            if (!GeneralUtil.isNotEmpty(vpnUUID)) {
                return 1;
            }

            String profile = null;
            try {
                profile = StateStore.getInstance().getVpnStorage().load(vpnUUID).get(vpnUUID);
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
            }

            if (!GeneralUtil.isNotEmpty(profile)) {
                return 1;
            }

            String currentProfileUid = StateStore.getInstance().getSelectedProfileId();

            // Asking to start the profile that is already selected returns -1 and posts nothing.
            if (GeneralUtil.isNotEmpty(currentProfileUid) && currentProfileUid.contentEquals(vpnUUID)) {
                return -1;
            }

            // Unlike createConnection, this does not set the selected id itself; it leaves that to
            // whatever handles the selection event.
            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
            event.getData().putString("KEY_SERVER_CONFIG_ID", vpnUUID);
            // The user-disconnect flag is reset before the event is posted, so the handler sees it
            // already cleared.
            StateStore.getInstance().setProfileDisconnectedByUser(false);
            StateStore.getInstance().getEventSender().postEvent(event);
            return 0;

        }

        /** Refer to {@link KnoxVpnBinder#getConnection(String, TunnelServiceCallbacks)} */
        @Override
        public String getVpnName(String vpnUUID) {
            // Forwards to getConnection with a fresh callbacks helper, so the caller check and
            // storage lookup happen there.
            return getConnection(vpnUUID, createHelper());
        }

        /** Reserved For Future */
        @Override
        public boolean installCertificate(String vpnUUID, byte[] cert, String password) {
            // Returns false in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::setUserCertificate("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return false;
            }
            return false;
        }

        /**
         * This API is used to remove the given VPN profile from KnoxVpnService. Once it is
         * removed, it cannot be recovered; the profile should be pushed again using CreateConnection API
         */
        @Override
        public int getVpnPriority(String vpnUUID) {
            // Removes a profile. Refused callers get -1, and an empty or unknown id gets 1.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::RemoveConnection() Illegal Calling UID: "
                                + Binder.getCallingUid());
                return -1;
            }
            VpnLogger.debug("KnoxVpnService::RemoveConnection(" + vpnUUID + ")");

            if (!GeneralUtil.isNotEmpty(vpnUUID)) {
                return 1;
            }
            StateStore stateStore = StateStore.getInstance();

            try {
                // getSize below 1 means nothing is stored for this id. On a storage error all
                // storage is cleared and removal still goes ahead.
                if (stateStore.getVpnStorage().getSize(vpnUUID) < 1) return 1;
            } catch (IStorage.StorageException e) {
                VpnLogger.errorWithException("KnoxVpnService: Storage error. Exc: " + e, e);
                stateStore.getVpnStorage().clearAll();
            }

            // The config is dropped from the profiles manager; nothing in this method deletes the
            // stored JSON itself.
            stateStore.getVpnProfilesManager().removeServerConfig(vpnUUID);

            // If the removed profile is the selected one, drop it and select another
            // profile whose allowed apps are installed
            String currentProfileUid = stateStore.getSelectedProfileId();
            // When the removed profile was selected, its UID is remembered so a later
            // createConnection with the same UID can re-select it. The removal event is posted and
            // the selection is cleared. Profiles are then reloaded, and the first one with an
            // installed allowed package becomes selected, so the order loadProfiles returns
            // decides which profile wins.
            if (currentProfileUid != null && vpnUUID.equals(currentProfileUid)) {
                stateStore.setPreviouslySelectedKnoxProfile(currentProfileUid);
                stateStore.getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TUNNEL_PROFILE_REMOVED));
                stateStore.setSelectedProfileId(null);

                List<NativeServerConfig> vpnProfiles = KnoxProfileParser.loadProfiles(createHelper(), false);

                for (NativeServerConfig profile: vpnProfiles) {
                    List<String> allowedPkgList = profile.getAllowlistedPackagesList();
                    if (!allowedPkgList.isEmpty()) {
                        boolean isAnyAllowedAppInstalled = false;
                        for (String pkg : allowedPkgList) {
                            if (GeneralUtil.isPackageInstalled(pkg)) {
                                isAnyAllowedAppInstalled = true;
                                break;
                            }
                        }
                        if (isAnyAllowedAppInstalled) {
                            String selectedProfileUid = profile.getProfileUID();
                            stateStore.setSelectedProfileId(selectedProfileUid);

                            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
                            event.getData().putString("KEY_SERVER_CONFIG_ID", selectedProfileUid);
                            StateStore.getInstance().getEventSender().postEvent(event);
                            break;
                        }
                    }
                }
            }
            // The default EventBus is notified on every successful removal, whether or not the
            // selection changed.
            de.greenrobot.event.EventBus.getDefault().post(new ProfileListChangedEvent());
            return 0;
        }

        /** Reserved For Future */
        @Override
        public boolean importKey(String vpnUUID, byte[] cert) {
            // Returns false in every case; the caller check only adds a log line.
            if (Binder.getCallingUid() != getAllowedUid()) {
                VpnLogger.debug(
                        "KnoxVpnService::setCACertificate("
                                + vpnUUID
                                + ") Illegal Calling UID: "
                                + Binder.getCallingUid());
                return false;
            }
            return false;
        }

        @Override
        public CertificateInfo getServerCertificateInfo(String vpnUUID) throws RemoteException {
            // Returns null without a caller check.
            return null;
        }

        @Override
        public CertificateInfo getCertificateInfo(String vpnUUID) throws RemoteException {
            // Returns null without a caller check.
            return null;
        }
    }

    /**
     * Constructor for {@link KnoxVpnService}.
     *
     * <p>This intent service updates the Knox Vpn profiles on request.
     *
     */
    public KnoxVpnService() {
        // IntentService uses this name for its worker thread.
        super(KnoxVpnService.class.getSimpleName());
    }
    /**
     * Stays null until onCreate, so onBind returns null if it is called before onCreate.
     */
    private IBinder binder = null;

    /**
     * Each call builds new callbacks. Their state lives in Application's static installed flag, so
     * all instances share it.
     */
    private KnoxVpnService.TunnelServiceCallbacks createHelper() {
        return new KnoxVpnService.TunnelServiceCallbacks() {
            @Override
            public void enableTunnel() {
                Application.setInstalledInKnox(true);
            }

            @Override
            public String getDeviceUid() throws SecurityException {
                return LanriLorDevice.getAwDeviceUid(BaseSdkApplication.getAppContext());
            }

            @Override
            public boolean isTunnelEnabled() {
                return Application.isInstalledInKnox();
            }
        };
    }

    /**
     * Sends an Intent to this service requesting a profile update.
     *
     */
    public static void requestProfileUpdate(Context context) {
        // The intent reaches onHandleIntent on the service's worker thread, not on the caller's
        // thread.
        Intent tunnelServiceIntent = new Intent(context, KnoxVpnService.class);
        tunnelServiceIntent.setAction(KNOXSERVICE_UPDATE_PROFILE_ACTION);
        context.startService(tunnelServiceIntent);
    }

    /** {@inheritDoc} */
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever the intent, receives the same binder instance created in onCreate.
        return binder;
    }

    /**
     * Initializes this {@link KnoxVpnService}.
     *
     * <p>The O/S will call onCreate() whenever it first starts this Service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new KnoxVpnBinder();
    }

    /**
     * Handles intents sent to {@link KnoxVpnService}.
     *
     * <p>The update action reloads the Knox profiles.
     *
     * @param intent carries the action that needs to be performed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an empty action is ignored; no other action is handled.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (!GeneralUtil.isNotEmpty(action)) {
            return;
        }

        if (action.contentEquals(KNOXSERVICE_UPDATE_PROFILE_ACTION)) {
            // The reload replaces the manager's whole config list and then posts the create event.
            // The event is posted after setServerConfigs, so its handler sees the new list.
            List<NativeServerConfig> serverProfiles =
                    KnoxProfileParser.loadProfiles(createHelper(), true);

            StateStore stateStore = StateStore.getInstance();
            stateStore.getVpnProfilesManager().setServerConfigs(serverProfiles);

            stateStore.getEventSender().postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.KNOX_ON_CREATE));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to IntentService, which queues the intent for onHandleIntent and stops the
        // service once the queue is empty.
        return super.onStartCommand(intent, flags, startId);
    }
}
