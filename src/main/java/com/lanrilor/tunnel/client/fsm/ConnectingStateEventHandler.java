/*
 * Starts a connection to the selected profile's server on entry and handles events until a tunnel
 * configuration arrives (CONNECTED), the attempt fails, or a disconnect is needed. startConnection
 * either hands the config to machine.startTunnelSetup when a profile is loaded or runs
 * serverConnector.connect on the shared thread pool. Failures found before connecting are posted
 * back to the machine as NATIVE_CMD_CONNECT_TO_SERVER_FAILED, so they reach processEvent like
 * native failures. commandState tracks the pending native command, and most stop requests are
 * deferred while it is IN_PROGRESS.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.NativeCommandManager;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.ErrorCode;
import com.lanrilor.tunnel.client.fsm.TunnelEventsContract.Event;
import com.lanrilor.tunnel.client.knox.KnoxSocketInfo;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.model.NativeTunnelConfig;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;
import com.crittercism.app.Crittercism;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectingStateEventHandler extends ServiceEstablishedStateEventHandler {

    private final Context context;
    private final ConnectivityChecker connectivityChecker;
    private final TunnelStatusListener failureNotifier;
    private final TunnelStateListener complianceHandler;
    private final TunnelStarter serverConnector;
    /**
     * Set in onEntry for a first attempt, or for one more than 24 hours after the last recorded
     * success; onExit checks it before its outcome-dependent Crittercism call.
     */
    private boolean reportPending;
    /**
     * True once startConnection has loaded a config for this attempt. It is cleared on entry and
     * by CHECK_CONNECTIVITY_COMPLETED, keeps NETWORK_DOWN deferred, and decides whether a dropped
     * connection is consumed.
     */
    private boolean configReady;

    public ConnectingStateEventHandler(TunnelFsmContext machine, NativeTunnelCallbacks callbacks,
                                StateStore stateStore, ConnectivityChecker connectivityChecker, Context context,
                                TunnelStarter serverConnector, TunnelStatusListener failureNotifier,
                                TunnelStateListener complianceHandler) {

        super(machine, callbacks, stateStore);
        this.connectivityChecker = connectivityChecker;
        this.context = context;
        this.serverConnector = serverConnector;
        this.failureNotifier = failureNotifier;
        this.complianceHandler = complianceHandler;
    }

    /**
     * The connect runs on StateStore's thread pool. On success the callbacks are told to connect
     * to the server and commandState becomes IN_PROGRESS; on failure the server state is set to
     * down. Results arrive as later events, not as a return value.
     */
    private void connectInBackground(final NativeServerConfig config) {
        Callable<Void> serverConnectCallable = new Callable<Void>() {
            @Override
            public Void call() {

                boolean result = serverConnector.connect(callbacks, config);
                if (result){
                    callbacks.connectToServer();
                    commandState = CommandExecutionState.IN_PROGRESS;
                }else{
                    callbacks.updateServerState(false);

                }
                return null;
            }
        };

        StateStore.getInstance().getThreadPoolExecutor().submit(serverConnectCallable);
    }

    private void startNativeConnect(NativeServerConfig config) {
        machine.startTunnelSetup(serverConnector, callbacks, config);
    }

    /**
     * The steps run in order: network check, config lookup, device name, configReady, then the
     * connect path. With no network, or no config for the selected profile, a connect-failure
     * event is posted instead of starting anything.
     */
    private void startConnection() {
        if (connectivityChecker.isNetworkAvailable()) {
            NativeServerConfig config = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());

            if (config == null) {
                sendConnectFailure(ErrorCode.INVALID_SERVER_CONFIG);
                return;
            }
            // The device name is derived from the config's UDID and stored back on the config
            // before the config is passed on.
            config.setDeviceName(GeneralUtil.getDeviceName(context, config.getDeviceUDID()));

            configReady = true;

            if (machine.isProfileLoaded()) {
                startNativeConnect(config);

            } else {
                // The inAFW flag goes to Crittercism.n only when metadata reporting is allowed and
                // the app is a profile or device owner; a JSON failure is only logged.
                if (!Application.isMetadataReportingDisabled() && Application.isProfileOrDeviceOwner()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("inAFW", true);
                        Crittercism.n(object);
                    } catch (JSONException ex) {
                        VpnLogger.debugWithException("Unable to set inAFW flag ", ex);
                    }
                }
                connectInBackground(config);
            }
        } else {
            sendConnectFailure(ErrorCode.NO_CONNECTIVITY);
        }
    }

    /**
     * commandState is set to IDLE before disconnectServerOnce and to IN_PROGRESS after it, so the
     * disconnect becomes the pending command. The specific reason, UNKNOWN when the data or key is
     * missing, goes to the failure notifier, while reportError always gets INIT_OR_CONNECT_FAILED.
     */
    private void handleConnectFailed(Event event) {
        commandState = CommandExecutionState.IDLE;
        disconnectServerOnce();
        commandState = CommandExecutionState.IN_PROGRESS;
        Bundle eventData = event.getData();

        ErrorCode errorCode = null;
        if (null != eventData) {
            errorCode = (ErrorCode) eventData.getSerializable("KEY_FAILURE_REASON");
        }
        if (null == errorCode) {
            errorCode = ErrorCode.UNKNOWN;
        }
        failureNotifier.onError(errorCode);
        reportError(event, ErrorCode.INIT_OR_CONNECT_FAILED);
    }

    private TunnelState handleNotCompliant(Event event) {
        complianceHandler.onStartRequested();
        reportError(event, ErrorCode.DEVICE_NOT_COMPLIANT);
        clearSelectedProfile();
        return TunnelState.DISCONNECTING;
    }

    /**
     * Returns whether the caller should consume the event, with consumeIfBusy taken before
     * commandState changes. Only IDLE starts a disconnect; with network it also reports
     * CONNECTION_CLOSED and defers a new SERVER_CONNECTION_LOST. Examples: IDLE with configReady
     * true returns false and the event is deferred; IDLE with configReady false returns true; any
     * non-IDLE state returns false.
     */
    private boolean handleConnectionDropped(Event event) {
        boolean consumeIfBusy = !configReady || commandState != CommandExecutionState.IDLE;
        boolean consumed = false;

        if (commandState == CommandExecutionState.IDLE) {
            disconnectServerOnce();
            commandState = CommandExecutionState.IN_PROGRESS;
            if (connectivityChecker.isNetworkAvailable()) {
                reportError(event, ErrorCode.CONNECTION_CLOSED);
                defer(TunnelEventsContract.obtain(TunnelEventsContract.EventType.SERVER_CONNECTION_LOST));
            }
            consumed = consumeIfBusy;
        }
        return consumed;
    }

    /**
     * Unlike handleConnectFailed, this starts no disconnect and leaves commandState IDLE. A bundle
     * that lacks the key gives a null reason here.
     */
    private void handleKeychainFailure(Event event) {
        commandState = CommandExecutionState.IDLE;
        Bundle eventData = event.getData();

        ErrorCode failureReason = ErrorCode.UNKNOWN;
        if (eventData != null) {
            failureReason = (ErrorCode) eventData.getSerializable("KEY_FAILURE_REASON");
        }
        callbacks.updateServerState(false);
        failureNotifier.onError(failureReason);
        NativeCommandManager.getInstance().doSetConnectionFailed();
        reportError(event, ErrorCode.INIT_OR_CONNECT_FAILED);
    }

    /**
     * Only a SERVER_FULL reason while IDLE starts a disconnect. The result is true when
     * commandState is still IDLE, which the caller turns into ACTIVE: a loss for any other reason
     * while IDLE gives true, SERVER_FULL while IDLE gives false and waits for the disconnect
     * result, and a running command gives false.
     */
    private boolean handleConnectionLost(Event event) {
        if (event.getData() != null
                && event.getData().containsKey("KEY_FAILURE_REASON")
                && event.getData().getSerializable("KEY_FAILURE_REASON") == ErrorCode.SERVER_FULL
                && commandState == CommandExecutionState.IDLE) {

            disconnectServerOnce();
            commandState = CommandExecutionState.IN_PROGRESS;
        }
        reportError(event, ErrorCode.INIT_OR_CONNECT_FAILED);
        return CommandExecutionState.IDLE == commandState;
    }

    private TunnelState failAndDisconnect(Event event, ErrorCode reason) {
        reportError(event, reason);
        clearSelectedProfile();
        return TunnelState.DISCONNECTING;
    }

    /**
     * The failure is posted to the machine rather than handled here, so it takes the same
     * processEvent path into handleConnectFailed as a native failure.
     */
    private void sendConnectFailure(ErrorCode reason) {

        Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.NATIVE_CMD_CONNECT_TO_SERVER_FAILED);
        event.getData().putSerializable("KEY_FAILURE_REASON", reason);
        machine.postEvent(event);
    }

    @Override
    public void onEntry() {
        super.onEntry();
        // Both flags are reset before startConnection, so nothing carries over from a previous
        // attempt.
        configReady = false;
        reportPending = false;

        startConnection();

        NativeServerConfig nativeServerConfig = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());

        if (nativeServerConfig != null) {
            // first connection attempt, report connection
            long lastSuccessfulConnectionTime = Application.getPreferences().getLong("SuccessfulConnectToServerTime", -1);
            // -1 is the default, meaning no successful connection has been recorded yet.
            if (lastSuccessfulConnectionTime == -1) {
                Crittercism.d(nativeServerConfig.getServerAddress());
                reportPending = true;
            } else {
                // this is a new connection attempt if it has been over 24 hours, the number before
                // getTime() is in milliseconds thus the 1000 * 60 * 60 * 24
                Date now = new Date();
                // 1000 * 60 * 60 * 24 is 86,400,000 ms. A last success 25 hours ago (90,000,000
                // ms) passes the check and sets reportPending; one 2 hours ago does not.
                if (now.getTime() - lastSuccessfulConnectionTime > 1000 * 60 * 60 * 24) {
                    Crittercism.d(nativeServerConfig.getServerAddress());
                    reportPending = true;
                }
            }
        }
    }

    /**
     * Acts only for attempts flagged in onEntry. Reaching CONNECTED stores the current time as the
     * last success, which stops onEntry from flagging further attempts for 24 hours, then calls
     * Crittercism.g; any other next state calls Crittercism.i.
     */
    @Override
    public void onExit() {
        super.onExit();
        NativeServerConfig nativeServerConfig = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());

        if (nativeServerConfig != null && reportPending) {
            TunnelState state = stateStore.getNextVpnState();
            if (state == TunnelState.CONNECTED) {
                Application.getPreferences().edit().putLong("SuccessfulConnectToServerTime", new Date().getTime()).commit();
                Crittercism.g(nativeServerConfig.getServerAddress());
            } else {
                Crittercism.i(nativeServerConfig.getServerAddress());
            }
        }
    }

    @Override
    public TunnelState processEvent(Event event) {
        // Defaults: stay CONNECTING and consume the event; cases set consume to false to defer it.
        TunnelState newState = TunnelState.CONNECTING;
        boolean consume = true;

        switch (event.getType()) {

            // The connect command has finished, but the state stays CONNECTING until
            // NEW_TUNNEL_CONFIGURATION arrives.
            case NATIVE_CMD_CONNECT_TO_SERVER_SUCCESS:
                commandState = CommandExecutionState.IDLE;
                break;

            case NEW_TUNNEL_CONFIGURATION:
                // A missing tunnel config counts as IP mode 0. A changed mode is saved for the
                // next connection attempt, not applied to this one.
                int storedIpMode = Application.getPreferences().getInt("IpMode", 0);
                NativeTunnelConfig tunnelConfig = event.getData().getParcelable("KEY_TUNNEL_CONFIG");

                int receivedIpMode = tunnelConfig != null? tunnelConfig.getIPMode(): 0;
                VpnLogger.debug("ConnectingStateEventHandler: receivedIpMode: " + receivedIpMode
                        + " storedIpMode: " + storedIpMode);

                if(receivedIpMode != storedIpMode) {
                    VpnLogger.debug("ConnectingStateEventHandler: currentMode " + receivedIpMode
                            + " shall reflect in the next connection attempt");
                    Application.getPreferences().edit().putInt("IpMode", receivedIpMode).commit();
                }

                List<String> searchDomainsList = tunnelConfig != null ? tunnelConfig.getDnsSearchDomains() : null;
                VpnLogger.debug("ConnectingStateEventHandler: Received search domains: " + searchDomainsList);
                // The lists are compared as sets, so order and duplicates don't count. A null list
                // leaves the stored set alone, and when no set is stored the first list received
                // is always written.
                if(searchDomainsList != null) {
                    Set<String> receivedSearchDomains = new HashSet<>(searchDomainsList);
                    Set<String> storedSearchDomains = Application.getPreferences().getStringSet("SearchDomainSet", null);

                    VpnLogger.debug("ConnectingStateEventHandler: Stored search domains: " + storedSearchDomains);
                    if(!receivedSearchDomains.equals(storedSearchDomains)) {
                        VpnLogger.info("ConnectingStateEventHandler: Search Domains Updated.");
                        Application.getPreferences().edit().putStringSet("SearchDomainSet", receivedSearchDomains).commit();
                    }
                }

                BasicTunnelLogs.getInstance().info("Tunnel Session successfully established");
                newState = TunnelState.CONNECTED;
                break;

            case USER_SELECTED_PROFILE:
                consume = false;
                break;

            // The disconnect is started and the event is still deferred.
            case NATIVE_CMD_CONNECT_TO_SERVER_FAILED:
                handleConnectFailed(event);
                consume = false;
                break;

            case SERVER_CONNECTION_LOST:
                if (handleConnectionLost(event)) {
                    newState = TunnelState.ACTIVE;
                }
                consume = false;
                break;

            // A keychain failure goes straight to ACTIVE without starting a disconnect.
            case KEYCHAIN_SERVER_CONNECTION_FAILED:
                handleKeychainFailure(event);
                newState = TunnelState.ACTIVE;
                consume = false;
                break;

            case NETWORK_UP:
                consume = false;
                break;

            // Either result ends the command; the network check picks ACTIVE or DISCONNECTING.
            case NATIVE_CMD_DISCONNECT_SUCCESS:
            case NATIVE_CMD_DISCONNECT_FAILED:
                commandState = CommandExecutionState.IDLE;
                newState = connectivityChecker.isNetworkAvailable() ? TunnelState.ACTIVE : TunnelState.DISCONNECTING;
                break;

            case DISCONNECT_NOTIFICATION:
                consume = handleConnectionDropped(event);
                break;

            // Clearing configReady lets a later NETWORK_DOWN be handled instead of deferred when
            // no command is running.
            case CHECK_CONNECTIVITY_COMPLETED:
                configReady = false;
                break;

            case KNOX_MANAGE_SERVER_CONNECTION:
                // Without data nothing happens; a missing fd key reads as 0 from the bundle.
                if (event.getData() != null) {
                    callbacks.manageConnection(new KnoxSocketInfo(event.getData().getInt("unixSocketFd")));
                    commandState = CommandExecutionState.IN_PROGRESS;
                }
                break;

            // This and the stop requests below are deferred while a command is IN_PROGRESS;
            // otherwise they end the attempt with DISCONNECTING.
            case DEVICE_NOT_COMPLIANT:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    newState = handleNotCompliant(event);
                }
                break;

            case TAMPERING_DETECTED:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    newState = failAndDisconnect(event, ErrorCode.TAMPERING_DETECTED);
                }
                break;

            case TUNNEL_PROFILE_UPDATED:
                consume = false;
                break;

            case TUNNEL_PROFILE_REMOVED:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    newState = failAndDisconnect(event, ErrorCode.TUNNEL_PROFILE_REMOVED);
                }
                break;

            // These move to DISCONNECTING whatever commandState is, without reporting an error or
            // clearing the profile.
            case ALLOWLISTED_APPS_EMPTY:
            case NO_ALLOW_LISTED_APP_INSTALLED:
                newState = TunnelState.DISCONNECTING;
                break;
            case TUNNEL_MODE_CHANGED:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    newState = failAndDisconnect(event, ErrorCode.USER_DISCONNECTED);
                }
                break;
            case USER_DISCONNECT:
            case MANUAL_DISCONNECT:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    consume = true;
                    newState = failAndDisconnect(event, ErrorCode.USER_DISCONNECTED);
                }
                break;

            case ENTERPRISE_WIPE:
                // The service goes to the background even when the rest of the wipe is deferred;
                // the reason reported is ANCHOR_APP_NOT_ENROLLED.
                makeServiceBackground();
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    consume = false;
                } else {
                    newState = failAndDisconnect(event, ErrorCode.ANCHOR_APP_NOT_ENROLLED);
                }
                break;

            case NETWORK_DOWN:
                BasicTunnelLogs.getInstance().info("Network down while connecting.");
                // Deferred while a command runs or once a config is loaded, so only a network loss
                // that comes early is handled here.
                if (commandState == CommandExecutionState.IN_PROGRESS || configReady) {
                    consume = false;
                } else {
                    newState = handleNoConnectivity(event);
                }
                break;

            // Unexpected events are logged and consumed.
            default:
                VpnLogger.error("ConnectingStateEventHandler: Alert! Fallen in to default. EventType: " + event.getType());
                break;
        }

        if (consume) {
            consume(event);
        } else {
            defer(event);
        }

        return newState;
    }
}
