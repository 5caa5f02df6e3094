/*
 * Drives the home screen of a VPN client: it reads profiles, enrollment and tunnel state from the
 * shared StateStore, keeps its own network and tunnel-state fields current from EventBus events,
 * and turns them into HomeView calls. onStart registers for events and onStop unregisters;
 * onResume loads profiles through refreshProfiles before it reads network and tunnel state and
 * draws through updateView. Most event handlers just re-run updateView, which picks one screen
 * from an ordered chain of checks. selectProfile and hasConnectableProfile index the profile list,
 * so refreshProfiles must have run first.
 */
package com.lanrilor.tunnel.ui.activities.main;

import android.content.Intent;

import com.lanrilor.tunnel.LanriLorSDKIntentService;
import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.callbacks.ProfileCallbacks;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.ProfilesManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;
import com.lanrilor.tunnel.client.fsm.TunnelState;
import com.lanrilor.tunnel.events.BooleanFlag;
import com.lanrilor.tunnel.app.events.ConnectivityCheckEvent;
import com.lanrilor.tunnel.app.events.ProfileChangedEvent;
import com.lanrilor.tunnel.events.ProfileFetchResult;
import com.lanrilor.tunnel.app.events.RefreshViewEvent;
import com.lanrilor.tunnel.events.StateTransition;
import com.lanrilor.tunnel.app.events.StatusChangedEvent;
import com.lanrilor.tunnel.events.TunnelEvent;
import com.lanrilor.tunnel.app.events.VpnClientEvent;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

public class HomePresenterImpl implements HomePresenter {

    /**
     * Divisor for cycleViewState; the counter modulo this value picks which view method is called.
     */
    private static int MAX_CYCLE_STATES = 16;

    /**
     * Read from NetworkUtil in onResume, then overwritten by every TunnelEvent, which sets it true
     * only for NETWORK_UP.
     */
    private boolean isNetworkConnected;

    private final HomeView view;

    /**
     * Stays null until refreshProfiles runs; when non-empty it is sorted by VPN name, so the
     * indexes used by selectProfile match the order shown in the list.
     */
    private List<NativeServerConfig> profiles = null;

    /**
     * Only used by cycleViewState, which increments it on every call.
     */
    private int actionCounter;

    /**
     * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because uppercase letters
     * have lower code points.
     */
    private Comparator<NativeServerConfig> profileComparator = (a, b) -> a.getVpnName().compareTo(b.getVpnName());

    /**
     * tunnelState is the current state; targetTunnelState receives the from-state of the last
     * StateTransition, which updateView uses to keep the screen unchanged on some moves into
     * DISCONNECTING.
     */
    private TunnelState tunnelState = TunnelState.IDLE;
    private TunnelState targetTunnelState = tunnelState;

    /**
     * Reasons returned by checkConfiguration, listed in the order it tests them; the first failing
     * check wins.
     */
    public enum NotConfiguredState {
        NOT_ENROLLED,
        NO_PROFILE,
        NO_APPS_CONFIGURED,
        NO_APPS_INSTALLED
    }

    /**
     * Nothing is subscribed here; events arrive only after onStart.
     */
    public HomePresenterImpl(HomeView view) {
        this.view = view;
    }

    /**
     * Checks whether the VPN tunnel is configured.
     *
     * @return null if the tunnel is configured; otherwise the reason it is not
     */
    private NotConfiguredState checkConfiguration() {
        // Enrollment is required only when Application.isInstalledInKnox() is false.
        if (!Application.isInstalledInKnox() && !StateStore.getInstance().isEnrolled()) {
            return NotConfiguredState.NOT_ENROLLED;
        }

        String defaultId = StateStore.getInstance().getSelectedProfileId();

        if (defaultId == null) {
            return NotConfiguredState.NO_PROFILE;
        }

        // A stored id with no matching profile is reported as NO_PROFILE, the same as having no
        // id.
        NativeServerConfig defaultProfile = StateStore.getInstance().getVpnProfilesManager().getServerConfig(defaultId);

        //The selected profile Id may not match any known profile
        if (defaultProfile == null) {
            return NotConfiguredState.NO_PROFILE;
        }

        List<String> packageWhiteList = defaultProfile.getAllowlistedPackagesList();
        boolean isFullTunnel = defaultProfile.getIsFullDevice();

        // A full device tunnel skips both package checks, so an empty allowlist still passes when
        // getIsFullDevice() is true.
        if (packageWhiteList.isEmpty() && !isFullTunnel) {
            //No allowlisted apps and not a full device tunnel
            return NotConfiguredState.NO_APPS_CONFIGURED;
        }

        // Passes when at least one allowlisted package is installed.
        if (!GeneralUtil.isAnyPackageInstalled(packageWhiteList) && !isFullTunnel) {
            return NotConfiguredState.NO_APPS_INSTALLED;
        }

        //Everything looks good, carry on
        return null;
    }

    private void handleNotConfiguredState(NotConfiguredState cause) {
        // The stored result and error are cleared before the not-configured screen is shown, so
        // the error branch of updateView does not later show an old error code.
        StateStore.getInstance().clearConnectionResultAndError();
        switch (cause) {
            case NOT_ENROLLED:
                view.showNotEnrolled();
                break;
            case NO_PROFILE:
                view.showNoProfile();
                break;
            case NO_APPS_CONFIGURED:
                view.showNoAppsConfigured();
                break;
            case NO_APPS_INSTALLED:
                view.showNoAppsInstalled();
                break;
        }
    }

    /**
     * A non-empty list is sorted in place. For an empty list the storage is loaded; on a storage
     * error the storage is cleared and a profile fetch is started through the SDK intent service.
     */
    private List<NativeServerConfig> loadProfiles() {
        List<NativeServerConfig> profiles = StateStore.getInstance().getVpnProfilesManager().getServerConfigs();

        if (profiles.isEmpty()) {
            try {
                StateStore.getInstance().getVpnStorage().load(null);
            } catch (IStorage.StorageException exc) {
                VpnLogger.errorWithException("HPI: Storage error. Exc: " + exc, exc);
                StateStore.getInstance().getVpnStorage().clearAll();
                LanriLorSDKIntentService.startProfileService(new Intent("com.lanrilor.tunnel.PROFILE_FETCH"));
            }
        } else {
            sortProfiles(profiles);
        }

        return profiles;
    }

    private boolean isProfileSelectionPending() {
        String connectedProfileId = StateStore.getInstance().getSelectedProfileId();
        String selectedProfileId = StateStore.getInstance().getUserSelectedProfileId();
        // True only when both ids are non-empty and differ, for example selected "A" and
        // user-selected "B"; if either is empty or null the answer is false.
        return GeneralUtil.isNotEmpty(connectedProfileId) && GeneralUtil.isNotEmpty(selectedProfileId) && !connectedProfileId.contentEquals(selectedProfileId);
    }


    private void sortProfiles(List<NativeServerConfig> profiles) {
        if (profiles != null && !profiles.isEmpty()) {
            Collections.sort(profiles, profileComparator);
        }
    }

    /**
     * Resets the disconnected-by-user flag and clears the stored sync config before posting a
     * USER_SELECTED_PROFILE event that carries the profile UID under KEY_SERVER_CONFIG_ID. It
     * always returns true.
     */
    private boolean startConnection2(NativeServerConfig profile) {
        VpnLogger.info("startConnection() - Connecting");
        TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.USER_SELECTED_PROFILE);
        event.getData().putString("KEY_SERVER_CONFIG_ID", profile.getProfileUID());

        StateStore.getInstance().setProfileDisconnectedByUser(false);
        TunnelConfigSyncManager.getInstance().clearStoredConfig();

        StateStore.getInstance().getEventSender().postEvent(event);
        return true;
    }

    /**
     * Checks run in a fixed order: offline, not configured, manual VPN mode, connected or
     * connecting or successful test, and finally the error screen; each branch returns, so only
     * one screen is drawn.
     */
    private void updateView() {
        view.refreshView();

        //Check if the tunnel is correctly configured
        NotConfiguredState cause = checkConfiguration();

        if (!isNetworkConnected) {
            // Offline, only the connect button is changed: for example NO_PROFILE disables it,
            // while NO_APPS_INSTALLED or no problem enables it.
            view.setConnectEnabled(cause == null || cause == NotConfiguredState.NO_APPS_INSTALLED);
            return;
        }

        if (cause != null) {
            handleNotConfiguredState(cause);
            return;
        }

        // In manual mode only IDLE offers connect; every other tunnel state offers disconnect.
        if (PreferenceStore.getInstance().getBoolean("EnableManualVpn")) {
            if (tunnelState == TunnelState.IDLE) {
                view.showManualVpnConnect();
            } else {
                view.showManualVpnDisconnect();
            }
            return;
        }

        // The IDLE and PREPARING cases below are reached only when the test connection succeeded;
        // otherwise a tunnel that is not connected or connecting falls through to the error
        // screen.
        if (tunnelState == TunnelState.CONNECTED || tunnelState == TunnelState.CONNECTING || StateStore.getInstance().isTestConnectionSuccessful()) {
            //Leave the view unchanged when moving from ACTIVE or PREPARED to DISCONNECTING
            if ((targetTunnelState == TunnelState.ACTIVE || targetTunnelState == TunnelState.PREPARED) && tunnelState == TunnelState.DISCONNECTING) {
                return;
            }

            switch (tunnelState) {
                case IDLE:
                case PREPARING:
                case PREPARED:
                case ACTIVE:
                    view.setConnectButtonVisible(isProfileSelectionPending());
                    break;
                case CONNECTING:
                    view.showConnecting();
                    break;
                case DISCONNECTING:
                    view.showDisconnecting();
                    break;
                case CONNECTED:
                    view.showConnected();
                    break;
            }
        } else {
            // Codes -11 to -14 each pick their own message, for example -13 gives
            // err_access_denied; any other code keeps the contact-admin message.
            int errId = R.string.err_contact_system_admin;

            switch (StateStore.getInstance().getConnectionErrorCode()) {
                case -14:
                    errId = R.string.err_gateway_unreachable;
                    break;

                case -13:
                    errId = R.string.err_access_denied;
                    break;
                case -12:
                    errId = R.string.err_tls_handshake;
                    break;
                case -11:
                    errId = R.string.err_dns_resolution;
                    break;
            }

            view.showDisconnected(errId);
        }
    }

    @Override
    public void selectProfile(int which) {
        // which indexes the sorted list. The choice is always stored, but a connection starts only
        // when no profile id is selected or the selected id differs from this profile's UID.
        NativeServerConfig profile = profiles.get(which);
        StateStore.getInstance().setUserSelectedProfileId(profile.getProfileUID());

        String id = StateStore.getInstance().getSelectedProfileId();
        if (!GeneralUtil.isNotEmpty(id) || !id.contentEquals(profile.getProfileUID())) {
            startConnection2(profile);
        }
    }

    @Override
    public void cycleViewState() {
        switch (actionCounter++ % MAX_CYCLE_STATES) {
            case 0:
                view.setConnectEnabled(true);
                break;
            case 1:
                view.showNotEnrolled();
                break;
            case 2:
                view.showNoProfile();
                break;
            case 3:
                view.showNoAppsConfigured();
                break;
            case 4:
                view.showNoAppsInstalled();
                break;
            case 5:
                view.setConnectButtonVisible(true);
                break;
            case 6:
                view.setConnectButtonVisible(false);
                break;
            case 7:
                view.showConnecting();
                break;
            case 8:
                view.showDisconnecting();
                break;
            case 9:
                view.showConnected();
                break;
            case 10:
                view.showDisconnected(R.string.err_contact_system_admin);
                break;
            case 11:
                view.showDisconnected(R.string.err_dns_resolution);
                break;
            case 12:
                view.showDisconnected(R.string.err_tls_handshake);
                break;
            case 13:
                view.showDisconnected(R.string.err_access_denied);
                break;
            case 14:
                view.showDisconnected(R.string.err_gateway_unreachable);
                break;
        }
    }

    @Override
    public void retryConnection() {
        // With the test result false, updateView shows the error screen unless the tunnel is
        // connected or connecting.
        StateStore.getInstance().setTestConnectionResult(false);
        updateView();
    }

    //Helper methods

    /**
     * Tests whether the selected profile is a full device tunnel or
     * has allowlisted packages of which at least one is installed.
     *
     * @return true if the selected profile can be connected, false otherwise
     */
    public boolean hasConnectableProfile() {
        StateStore stateStore = StateStore.getInstance();
        String id = stateStore.getSelectedProfileId();

        // Throws if profiles is still null, so this needs refreshProfiles to have run; an empty
        // list or no selected id gives false.
        if (!profiles.isEmpty() && id != null) {
            NativeServerConfig selectedProfile = stateStore.getVpnProfilesManager().getServerConfig(id);

            if (selectedProfile == null) {
                return false;
            }

            if (selectedProfile.getIsFullDevice()) {
                return true;
            }

            // Unlike checkConfiguration, this rejects an empty allowlist explicitly instead of
            // relying on the install check.
            if (!selectedProfile.getAllowlistedPackagesList().isEmpty() && GeneralUtil.isAnyPackageInstalled(selectedProfile.getAllowlistedPackagesList())) {
                return true;
            }
        }

        return false;
    }

    public void refreshProfiles() {
        // When the list is empty a fetch is requested only while the fetch status is IDLE, so
        // repeated resumes do not start overlapping fetches; the list view is not updated in that
        // case.
        profiles = loadProfiles();

        if (profiles.isEmpty()) {
            ProfileCallbacks profileManager = StateStore.getInstance().getVpnProfilesManager();

            //If there are no profiles, start fetch (if necessary) and abort the rest of method
            if (profileManager.getFetchStatus() == ProfilesManager.ProfileFetchStatus.IDLE) {
                VpnLogger.info("HomeActivity: requesting profile update");
                profileManager.requestFetch();
            }

            return;
        }

        String userSelectedProfileId = StateStore.getInstance().getUserSelectedProfileId();
        boolean found = false;
        int i = 0;

        List<String> profileNames = new ArrayList<>(profiles.size());

        for (NativeServerConfig profileName : profiles) {
            profileNames.add(profileName.getVpnName());

            // UIDs are compared case-insensitively, and each matching position is marked as
            // selected.
            if (profileName.getProfileUID().equalsIgnoreCase(userSelectedProfileId)) {
                view.selectProfileInList(i);
                found = true;
            }

            i++;
        }

        // If the stored choice matches no profile, the first profile is picked; through
        // selectProfile this can start a connection to it.
        if (!found) {
            //No current profile, select the first one in the list
            selectProfile(0);
            view.selectProfileInList(0);
        }

        view.showProfileList(profileNames);
    }

    //Life cycle methods
    @Override
    public void onStart() {
        // Must be paired with the unregister call in onStop; the onEventMainThread handlers are
        // delivered on the main thread by EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        // Profiles are loaded first because hasConnectableProfile below indexes the profile list.
        refreshProfiles();

        //Update the networking status
        isNetworkConnected = NetworkUtil.isNetworkConnected();
        VpnLogger.debug("HomeActivity::onResume() Internet isConnected " + isNetworkConnected);

        //Read the current tunnel state
        tunnelState = StateStore.getInstance().getVpnState();

        // A connectivity check is posted only when the device is online, the tunnel is idle and
        // the selected profile can connect.
        if (isNetworkConnected && TunnelState.IDLE == tunnelState && hasConnectableProfile()) {
            //Request a connectivity update
            VpnLogger.info("HomeActivity::onResume() Invoke Connectivity Update Receiver");
            EventBus.getDefault().post(new ConnectivityCheckEvent());
        }

        if (isNetworkConnected && hasConnectableProfile() && TunnelConfigSyncManager.getInstance().isDtrValid()) {
            TunnelConfigSyncManager.getInstance().getFetchTask().restart(false);
        }

        //Update the view
        updateView();
        // updateView already redraws at its start; this call redraws again after the screen has
        // been chosen.
        view.refreshView();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    //Event handlers
    @Override
    public void onEventMainThread(TunnelEvent te) {
        // Any other tunnel event type marks the network as down.
        isNetworkConnected = te.getType() == TunnelEventsContract.EventType.NETWORK_UP;
        updateView();
    }

    @Override
    public void onEventMainThread(ProfileFetchResult pfr) {
        updateView();
    }

    @Override
    public void onEventMainThread(StateTransition tst) {
        // The from-state is kept so updateView can leave the screen unchanged on a move from
        // ACTIVE or PREPARED into DISCONNECTING.
        tunnelState = tst.getToState();
        targetTunnelState = tst.getFromState();
        updateView();
    }

    @Override
    public void onEventMainThread(BooleanFlag padEvt) {
        updateView();
    }

    @Override
    public void onEventMainThread(VpnClientEvent evtNVPNClient) {
        updateView();
    }

    @Override
    public void onEventMainThread(RefreshViewEvent evt) {
        // Redraws only; the configuration and tunnel state are not checked again.
        view.refreshView();
    }

    @Override
    public void onEventMainThread(ProfileChangedEvent evtChangeProfile) {
        // Copying the selected id into the user-selected id makes isProfileSelectionPending false
        // before the profile list is reloaded.
        StateStore.getInstance().setUserSelectedProfileId(StateStore.getInstance().getSelectedProfileId());
        refreshProfiles();
        updateView();
        view.refreshView();
    }

    @Override
    public void onEventMainThread(StatusChangedEvent pca) {
        updateView();
    }
}
