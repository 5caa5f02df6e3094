/*
 * Decides, for each event received while the tunnel is idle, whether to stay IDLE or move to
 * PREPARING. Profile, onboarding, network and mode events simply re-run resolveIdleState.
 * USER_SELECTED_PROFILE first stores the chosen id in the StateStore. MANUAL_CONNECT first marks a
 * manual connection active, but only when manual VPN is enabled. resolveIdleState reads the
 * selected profile from the StateStore and applies a fixed sequence of checks, showing a
 * notification when it stops for a missing profile, network or app.
 */
package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.crittercism.app.Crittercism;

import java.util.List;

public class IdleStateHandler extends StateEventHandler {

    /**
     * Consulted only inside resolveIdleState, on the lockdown path and on the allowlisted-apps
     * path, just before a possible move to PREPARING.
     */
    private final ConnectivityChecker connectivityChecker;

    public IdleStateHandler(TunnelFsmContext machine, NativeTunnelCallbacks callbacks, StateStore stateStore, ConnectivityChecker connectivityChecker) {
        super(machine, callbacks, stateStore);
        this.connectivityChecker = connectivityChecker;
    }

    @Override
    public void onEntry() {
        super.onEntry();
    }

    @Override
    public TunnelState processEvent(TunnelEventsContract.Event event) {

        // Any event that resolves nothing leaves the handler in IDLE, for example MANUAL_CONNECT
        // with manual VPN disabled or an unknown type.
        TunnelState evaluatedState = TunnelState.IDLE;

        switch (event.getType()) {
            case TUNNEL_PROFILE_LIST_FETCHED:
            case TUNNEL_PROFILE_UPDATED:
            case ONBOARDING_COMPLETE:
            case KNOX_ON_CREATE:
            case NETWORK_UP:
            case TUNNEL_MODE_CHANGED:
                evaluatedState = resolveIdleState();

                // The Crittercism call happens only when the event data exists, carries
                // logToCrittercism set to true, and the resolution reached PREPARING; absent data
                // or an absent key counts as false.
                if (event.getData() != null && event.getData().getBoolean("logToCrittercism", false) && evaluatedState == TunnelState.PREPARING) {
                    Crittercism.m(new StateTransitionException());
                }
                break;

            case USER_SELECTED_PROFILE:
                if (event.getData().containsKey("KEY_SERVER_CONFIG_ID")) {
                    String id = event.getData().getString("KEY_SERVER_CONFIG_ID");
                    // The id is saved as both the selected and the default profile before
                    // resolving, so resolveIdleState reads the new id. An event without the key
                    // reports INVALID_SERVER_CONFIG and stays IDLE.
                    stateStore.setSelectedProfileId(id);
                    stateStore.setDefaultProfileUuid(id);
                    evaluatedState = resolveIdleState();
                } else {
                    machine.reportError(TunnelEventsContract.ErrorCode.INVALID_SERVER_CONFIG);
                }
                break;

            case MANUAL_CONNECT:
                if(machine.isManualVpnEnabled()){
                    // The active flag is what lets resolveIdleState pass its manual-VPN check on
                    // the allowlisted-apps path.
                    StateStore.getInstance().setIsManualConnectionActive(true);
                    evaluatedState = resolveIdleState();
                }
                break;

            default:
                VpnLogger.error("IdleStateEventHandler: Alert! Fallen in to default. EventType: " + event.getType());
                break;
        }

        // Each event, known or not, is consumed here; this handler never defers.
        consume(event);
        return evaluatedState;
    }

    /**
     * Only constructed in processEvent as the value handed to Crittercism.m; it is never thrown.
     */
    private class StateTransitionException extends Exception {

    }

    /**
     * Checks run in a fixed order, and the first one that fails returns IDLE: the launch and setup
     * gate, a non-empty selected id, the profile lookup, then either the lockdown path or the
     * allowlisted-apps path. Only two returns give PREPARING, and both first store the selected id
     * as the default profile uuid.
     */
    private TunnelState resolveIdleState() {

        // Stays IDLE when the machine has launched but has neither loaded a profile nor completed
        // setup; if either is true, or hasLaunched is false, resolution continues.
        if (machine.hasLaunched() && !machine.isProfileLoaded() && !machine.isSetupComplete()) {
            VpnLogger.info("IdleStateEventHandler: haven't launched yet");
            return TunnelState.IDLE;
        }

        String selectedProfileId = stateStore.getSelectedProfileId();

        // A missing id and an id with no stored profile are handled the same way: the sync manager
        // is cleaned up and the no-profile status notification is shown.
        if (!GeneralUtil.isNotEmpty(selectedProfileId)) {
            VpnLogger.error("IdleStateEventHandler: invalid selected profile id");
            TunnelConfigSyncManager.getInstance().cleanup();

            GeneralUtil.showStatusNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_no_profile), false);
            return TunnelState.IDLE;
        }

        NativeServerConfig profile = stateStore.getVpnProfilesManager().getServerConfig(selectedProfileId);

        if (profile == null) {
            VpnLogger.error("IdleStateEventHandler: invalid profile");
            TunnelConfigSyncManager.getInstance().cleanup();
            GeneralUtil.showStatusNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_no_profile), false);
            return TunnelState.IDLE;
        }

        // Owner-with-lockdown or full-device profiles skip the allowlist, installed-app and
        // manual-VPN checks, so only network availability matters. For example, a full-device
        // profile with an empty allowlist goes to PREPARING when the network is up, whereas the
        // other path would keep it IDLE.
        if ((Application.isProfileOrDeviceOwner() && profile.getLockdown()) || profile.getIsFullDevice()) {
            VpnLogger.info("IdleStateEventHandler: AFW Lockdown");

            if (connectivityChecker.isNetworkAvailable()) {
                stateStore.setDefaultProfileUuid(selectedProfileId);
                return TunnelState.PREPARING;
            } else {
                GeneralUtil.showNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_profile_no_internet));
                return TunnelState.IDLE;
            }
        }

        List<String> apps = profile.getAllowlistedPackagesList();

        // A null or empty allowlist stays IDLE and shows the no-app status notification.
        if (apps != null && !apps.isEmpty()) {
            if (!connectivityChecker.isNetworkAvailable()) {
                GeneralUtil.showNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_profile_no_internet));
                return TunnelState.IDLE;
            }

            if (!machine.hasInstalledApps(apps)) {
                VpnLogger.info("IdleStateEventHandler: No configured applications are installed");
                GeneralUtil.showNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_profile_no_app_installed));
                return TunnelState.IDLE;
            }

            // With manual VPN enabled, the move waits until MANUAL_CONNECT has set the store's
            // manual connection flag.
            if (machine.isManualVpnEnabled() && !stateStore.isManualConnectionActive()) {
                VpnLogger.info("IdleStateEventHandler: Manual VPN is enabled but not active");
                return TunnelState.IDLE;
            }

            stateStore.setDefaultProfileUuid(selectedProfileId);

            return TunnelState.PREPARING;

        } else {
            VpnLogger.info("IdleStateEventHandler: Profiles has no configured applications");
            GeneralUtil.showStatusNotification(BaseSdkApplication.getAppContext().getString(R.string.noti_tunnel_fsm_service_text_profile_no_app), false);
            return TunnelState.IDLE;
        }
    }
}
