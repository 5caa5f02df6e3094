/*
 * Drives the PREPARED state from profile check to NAT start. Entry resets the per-visit flags and
 * posts PREPARED_ON_ENTRY to the machine. That event validates the profile and either probes
 * trusted-network hosts on a thread pool or posts SETUP_NAT directly. SETUP_NAT builds the tunnel
 * config and calls startNAT, and the native result events then move the machine to ACTIVE,
 * DISCONNECTING, PREPARING or IDLE. Stop requests (profile change, network loss, disconnect,
 * removal, wipe) issue stopNAT only if NAT was started; otherwise they go straight to IDLE.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.sdk.TunnelConfigSyncManager;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.NetworkUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;
import com.crittercism.app.Crittercism;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

public class PreparedStateHandler extends StateEventHandler {

    /**
     * Used only for isHostReachable during the trusted-network probe, which runs on the store's
     * thread pool.
     */
    private final TunnelStarter probe;
    /**
     * True once startNAT has been issued during this entry. It stops a repeated SETUP_NAT from
     * starting NAT twice and tells stopNatIfRunning whether there is anything to stop.
     */
    private boolean tunnelConfigApplied;
    /**
     * Set when stopNAT is issued; it blocks USER_SELECTED_PROFILE from requesting another stop
     * during the same entry.
     */
    private boolean stopRequested;

    public PreparedStateHandler(TunnelFsmContext machine, NativeTunnelCallbacks callbacks, StateStore stateStore, TunnelStarter probe) {
        super(machine, callbacks, stateStore);
        this.probe = probe;
    }

    @Override
    public void onEntry() {
        super.onEntry();

        // Both flags and the stored tunnel configuration are reset on every entry, so nothing from
        // an earlier PREPARED visit carries over. Posting PREPARED_ON_ENTRY through the machine
        // queue lets the profile check and NAT setup run as ordinary events.
        tunnelConfigApplied = false;
        stopRequested = false;
        stateStore.setCurrentTunnelConfiguration(null);
        machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.PREPARED_ON_ENTRY));
    }

    @Override
    public TunnelState processEvent(TunnelEventsContract.Event event) {

        // Events left unconsumed are deferred at the end instead of consumed:
        // USER_SELECTED_PROFILE, NETWORK_UP, and stop-type events that arrive while a command is
        // in progress.
        boolean eventConsumedCompletely = false;
        TunnelState evaluatedState = TunnelState.PREPARED;

        switch (event.getType()) {
            // The NAT start result clears the in-progress command and moves to ACTIVE; config sync
            // is scheduled only if the selected profile still resolves.
            case NATIVE_CMD_START_NAT_SUCCESS:
                this.commandState = CommandExecutionState.IDLE;
                evaluatedState = TunnelState.ACTIVE;

                NativeServerConfig serverConfig = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());
                if (serverConfig != null) {
                    scheduleConfigSync(serverConfig);
                }

                eventConsumedCompletely = true;
                break;

            case NATIVE_CMD_SET_SERVER_CONFIG_SUCCESS:
                callbacks.resolveAndStoreProxyAddresses();
                eventConsumedCompletely = true;
                break;

            // Reached from a native failure or from startNatWithConfig when the VPN mode bit is
            // missing. Any pending config fetch is cancelled and the state moves to DISCONNECTING.
            case NATIVE_CMD_START_NAT_FAILED:
                this.commandState = CommandExecutionState.IDLE;
                reportError(event, TunnelEventsContract.ErrorCode.START_NAT_FAILED);
                evaluatedState = TunnelState.DISCONNECTING;
                TunnelConfigSyncManager.getInstance().cancelFetch();

                eventConsumedCompletely = true;
                break;

            // Reports the same START_NAT_FAILED code but returns to PREPARING instead of
            // disconnecting.
            case VPN_PERMISSION_NOT_GRANTED:
                this.commandState = CommandExecutionState.IDLE;
                reportError(event, TunnelEventsContract.ErrorCode.START_NAT_FAILED);
                evaluatedState = TunnelState.PREPARING;

                eventConsumedCompletely = true;
                break;

            // Success and failure of stopNAT end the same way: the command is cleared and the
            // state becomes IDLE.
            case NATIVE_CMD_STOP_NAT_SUCCESS:
            case NATIVE_CMD_STOP_NAT_FAILED:
                this.commandState = CommandExecutionState.IDLE;
                evaluatedState = TunnelState.IDLE;
                eventConsumedCompletely = true;
                break;

            case USER_SELECTED_PROFILE:
                // Acts only when no command is running and no stop was already requested. If NAT
                // was never started the state goes straight to IDLE; otherwise stopNAT is issued
                // and the later STOP_NAT result moves to IDLE. Either way the event is deferred,
                // not consumed.
                if (this.commandState == CommandExecutionState.IDLE && !stopRequested) {
                    if (!stopNatIfRunning()) {
                        evaluatedState = TunnelState.IDLE;
                    } else {
                        this.commandState = CommandExecutionState.IN_PROGRESS;
                    }
                }
                break;

            case NETWORK_DOWN:
                // While a command is in progress the event is deferred untouched.
                if (this.commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }

                if (!stopNatIfRunning()) {
                    evaluatedState = TunnelState.IDLE;
                    eventConsumedCompletely = true;
                } else {
                    this.commandState = CommandExecutionState.IN_PROGRESS;
                    eventConsumedCompletely = true;
                }
                break;

            case TUNNEL_PROFILE_REMOVED:
            case TAMPERING_DETECTED:
            case USER_DISCONNECT:
                if (this.commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }

                // The selected id is cleared before stopping, so once back in IDLE,
                // resolveIdleState finds no id and stays there.
                stateStore.setSelectedProfileId(null);

                if (!stopNatIfRunning()) {
                    evaluatedState = TunnelState.IDLE;
                    eventConsumedCompletely = true;
                } else {
                    this.commandState = CommandExecutionState.IN_PROGRESS;
                    eventConsumedCompletely = true;
                }
                break;

            case ENTERPRISE_WIPE:
                // Runs before the in-progress check, so the service is sent to the background even
                // when the wipe event is deferred.
                makeServiceBackground();
                if (this.commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }

                stateStore.setSelectedProfileId(null);

                if (!stopNatIfRunning()) {
                    evaluatedState = TunnelState.IDLE;
                    eventConsumedCompletely = true;
                } else {
                    this.commandState = CommandExecutionState.IN_PROGRESS;
                    eventConsumedCompletely = true;
                }
                break;

            case TUNNEL_PROFILE_UPDATED:
                NativeServerConfig profile = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());
                // Only logs a missing profile; an updated profile does not restart NAT from this
                // state.
                if (profile == null) {
                    VpnLogger.error("PreparedStateEventHandler: TUNNEL_PROFILE_UPDATED no profile configured.");
                }
                eventConsumedCompletely = true;
                break;

            case NETWORK_UP:
                // Deferred with no other action.
                break;

            case PREPARED_ON_ENTRY:
                NativeServerConfig profile1 = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());
                if (profile1 == null) {
                    VpnLogger.error("PreparedStateEventHandler: no profile configured.");
                    evaluatedState = TunnelState.IDLE;
                    eventConsumedCompletely = true;
                    break;
                }

                // The probe runs only when a probe URL list is configured and the active network
                // type is not 0; otherwise NAT setup is posted at once. Both routes end in
                // SETUP_NAT, the probe route via TRUSTED_NETWORK_URL_PROBE_COMPLETE.
                if (GeneralUtil.isNotEmpty(PreferenceStore.getInstance().getString("TrustedNetworkProbeUrl"))
                        && NetworkUtil.getActiveNetworkType() != 0) {
                    probeTrustedNetwork();
                    eventConsumedCompletely = true;
                    break;
                }

                machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.SETUP_NAT));
                eventConsumedCompletely = true;
                break;

            case TRUSTED_NETWORK_URL_PROBE_COMPLETE:
                machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.SETUP_NAT));
                eventConsumedCompletely = true;
                break;

            case SETUP_NAT:
                // The command is marked in progress even when startNatWithConfig rejects the
                // config; the START_NAT_FAILED it posts clears the command again.
                if (!this.tunnelConfigApplied) {
                    NativeTunnelConfig tunnelConfig = machine.createTunnelConfig(stateStore);

                    NativeServerConfig serverConfig1 = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());

                    // Stored before NAT starts, so the current configuration can be read while the
                    // start is pending.
                    stateStore.setCurrentTunnelConfiguration(tunnelConfig);

                    startNatWithConfig(serverConfig1, tunnelConfig);

                    this.commandState = CommandExecutionState.IN_PROGRESS;
                }
                eventConsumedCompletely = true;
                break;

            case KNOX_MANAGE_SERVER_CONNECTION:
                machine.manageServerConnection();
                eventConsumedCompletely = true;
                break;

            default:
                VpnLogger.error("PreparedStateEventHandler: Alert! fallen in to default. EventType: " + event.getType());
                eventConsumedCompletely = true;
                break;
        }

        if (eventConsumedCompletely) {
            consume(event);
        } else {
            defer(event);
        }

        return evaluatedState;
    }

    private void startNatWithConfig(NativeServerConfig serverConfig, NativeTunnelConfig tunnelConfig) {
        // Only start the NAT when the tunnel config has VPN mode bit 4 set
        if ((tunnelConfig.getVpnMode() & 4) != 0) {
            // Lockdown traffic rules are added only for an owner with always-on VPN and lockdown
            // enabled, on a profile that is not full-device.
            if (Application.isProfileOrDeviceOwner() && serverConfig.getEnableAlwaysOnVPN() && serverConfig.getLockdown()
                    && !serverConfig.getIsFullDevice()) {
                serverConfig.addLockdownTrafficRules(BaseSdkApplication.getAppContext().getPackageManager());
            }

            serverConfig.setIsTrustedNetwork(stateStore.isConnectedToTrustedNetwork());
            // The local IP is sent as the device address only when the analytics policy value is
            // non-zero and Crittercism.j() returns false; otherwise it is set to an empty string.
            if (PreferenceStore.getInstance().getInt("PolicyAllowFeatureAnalytics") != 0
                    && !Crittercism.j()) {
                serverConfig.setDeviceAddress(NetworkUtil.getLocalIpAddress());
            } else {
                serverConfig.setDeviceAddress("");
            }

            // setServerConfig is issued before startNAT. tunnelConfigApplied becomes true only
            // after startNAT, so a rejected config leaves nothing for stopNatIfRunning to stop.
            callbacks.setServerConfig(serverConfig);
            callbacks.startNAT(tunnelConfig, serverConfig);
            tunnelConfigApplied = true;
        } else {
            VpnLogger.debug("PreparedStateEventHandler: Invalid tunnel config: " + tunnelConfig);
            // An invalid mode reports INVALID_SERVER_CONFIG here, then START_NAT_FAILED when the
            // posted event is processed, ending in DISCONNECTING. For example, mode 6 has the bit
            // and proceeds, while mode 3 does not.
            machine.reportError(TunnelEventsContract.ErrorCode.INVALID_SERVER_CONFIG);
            machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.NATIVE_CMD_START_NAT_FAILED));
        }
    }

    /**
     * Returns true only when stopNAT was actually issued; on false, callers go straight to IDLE
     * because no NAT was started.
     */
    private boolean stopNatIfRunning() {
        if (tunnelConfigApplied) {
            VpnLogger.info("PreparedStateEventHandler: Issuing doStopNAT");
            stopRequested = true;
            callbacks.stopNAT();
            return true;
        }
        return false;
    }

    /**
     * Configures periodic tunnel config sync from the profile's URL and interval, then schedules
     * the fetch on the main looper unless a fetch is already scheduled.
     */
    private void scheduleConfigSync(NativeServerConfig serverConfig) {
        String targetEndPointURL = serverConfig.getTunnelConfigSyncUrl();
        String targetInterval = serverConfig.getTunnelConfigSyncInterval();

        SharedPreferences sharedPreferences = SdkContextHolder.getInstance().getPreferences();

        // A null or non-numeric interval counts as incorrect. A missing URL or an incorrect
        // interval cancels any scheduled fetch and clears the cached fetch time and response.
        if (targetEndPointURL == null || targetEndPointURL.isEmpty() || !isValidSyncInterval(targetInterval)) {
            VpnLogger.debug("PreparedStateEventHandler: Config Sync URL is not configured or sync Interval is incorrect, do not attempt to fetch");
            // Cleanup happens only if a fetch is scheduled; otherwise the cached fetch time and
            // response are left as they are.
            if (TunnelConfigSyncManager.getInstance().getFetchTask().isScheduled()) {
                VpnLogger.info("PreparedStateEventHandler: Sync Configuration missing, cancelling any existing scheduler");
                TunnelConfigSyncManager.getInstance().getFetchTask().stop();
                TunnelConfigSyncManager.getInstance().resetState();
                sharedPreferences.edit().remove("tunnelConfigEndpointLastFetchTime").apply();
                sharedPreferences.edit().remove("tunnelConfigEndpointJsonResponse").apply();
            }
            return;
        }

        TunnelConfigSyncManager mInstance = TunnelConfigSyncManager.getInstance();

        mInstance.setEtag(targetEndPointURL);
        mInstance.setSyncInterval(targetInterval);

        // A latest interval that differs, compared ignoring case, overrides the profile's value.
        // For example, a profile interval of 60 with a latest interval of 30 leaves 30 set.
        String latestFetchInterval = mInstance.getLatestSyncInterval();

        if (!targetInterval.equalsIgnoreCase(latestFetchInterval))
            mInstance.setSyncInterval(latestFetchInterval);

        // Scheduling happens on the main thread: directly when already there, otherwise by posting
        // to a main-looper Handler.
        if (!mInstance.getFetchTask().isScheduled()) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                mInstance.scheduleFetch();
            } else {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(() -> mInstance.scheduleFetch());
            }
        }
    }

    /**
     * For example, 0 and 900 pass and -5 fails. Null, text, or a value above Integer.MAX_VALUE
     * throw NumberFormatException and also fail.
     */
    private static boolean isValidSyncInterval(String interval) {
        try {
            return Integer.parseInt(interval) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The probe does network I/O, so it runs on the store's thread pool; its result reaches the
     * FSM only through the completion event.
     */
    private void probeTrustedNetwork() {

        Callable<Void> tunnelTask = this::runTrustedNetworkProbe;

        StateStore.getInstance().getThreadPoolExecutor().submit(tunnelTask);
    }

    private Void runTrustedNetworkProbe() throws Exception {

        VpnLogger.debug("PreparedStateEventHandler: doTrustedNetworkUrlProbe");
        boolean bIsTrustedNetwork = false;

        try {
            String trustedNetworkUrlList = PreferenceStore.getInstance().getString("TrustedNetworkProbeUrl");
            VpnLogger.debug("PreparedStateEventHandler: doTrustedNetworkUrlProbe " + trustedNetworkUrlList);

            for (String uri : trustedNetworkUrlList.split(",")) {
                try {
                    if (!uri.contains("://")) {
                        uri = "tcp://" + uri;
                    }

                    URI url = new URI(uri);
                    String host = url.getHost();

                    int port = url.getPort();
                    if (port < 0) {
                        if ("https".equalsIgnoreCase(url.getScheme())) {
                            VpnLogger.debug("PreparedStateEventHandler: doTrustedNetworkUrlProbe Setting port for https scheme");
                            port = 443;
                        } else {
                            VpnLogger.debug("PreparedStateEventHandler: doTrustedNetworkUrlProbe Setting default port");
                            port = 80;
                        }
                    }

                    VpnLogger.info("PreparedStateEventHandler: doTrustedNetworkUrlProbe " + uri + ":" + port);
                    bIsTrustedNetwork = this.probe.isHostReachable(host, port);
                    if (bIsTrustedNetwork) {
                        break;
                    }
                } catch (URISyntaxException e) {
                    // A malformed entry is logged and skipped, and the remaining entries are still
                    // probed.
                    VpnLogger.errorWithException("PreparedStateEventHandler: Invalid network probe url: " + uri + " " + e.getMessage(), e);
                }
            }
            // Skipped if any exception other than URISyntaxException escapes the loop, which
            // leaves the previous trusted flag in place.
            stateStore.setTrustedNetwork(bIsTrustedNetwork);
        } finally {
            // Posted in finally so the FSM always moves on to SETUP_NAT, even when the probe
            // throws.
            machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.TRUSTED_NETWORK_URL_PROBE_COMPLETE));
        }

        return null;
    }

    /**
     * Called by ENTERPRISE_WIPE each time that event is processed, whatever the command state.
     */
    protected void makeServiceBackground() {
        VpnLogger.debug("PreparedStateEventHandler: doMakeServiceBackground");
        callbacks.runInBackground();
    }
}
