/*
 * Decides what happens to each event while the tunnel is connected, returning the next state and
 * then either consuming the event or passing it to defer. commandState, inherited from the base
 * handler, marks whether a native disconnect is running: cases that start one set it to
 * IN_PROGRESS, and most stop requests act only when no command is running, otherwise they are
 * deferred. Both native disconnect results lead to ACTIVE when the network is up, else to
 * DISCONNECTING.
 */
package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.logs.BasicTunnelLogs;
import com.lanrilor.tunnel.util.VpnLogger;

public class ConnectedStateEventHandler extends ServiceEstablishedStateEventHandler {

    private final TunnelStatusListener failureNotifier;
    private final TunnelStateListener complianceHandler;
    private final ConnectivityChecker connectivityChecker;

    public ConnectedStateEventHandler(TunnelFsmContext machine, NativeTunnelCallbacks callbacks,
                               StateStore stateStore, ConnectivityChecker connectivityChecker,
                               TunnelStatusListener failureNotifier, TunnelStateListener complianceHandler) {

        super(machine, callbacks, stateStore);
        this.connectivityChecker = connectivityChecker;
        this.failureNotifier = failureNotifier;
        this.complianceHandler = complianceHandler;
    }

    /**
     * Entering the connected state returns the machine to idle and clears any failure notification
     * and compliance state left from earlier attempts.
     */
    @Override
    public void onEntry() {
        super.onEntry();
        machine.enterIdle();
        failureNotifier.clear();
        complianceHandler.clear();
    }

    @Override
    public TunnelState processEvent(TunnelEventsContract.Event event) {
        // By default the state stays CONNECTED and the event is deferred; only cases that set
        // consume drop it.
        TunnelState newState = TunnelState.CONNECTED;
        boolean consume = false;

        switch (event.getType()) {

            // A profile change tears down the server link and waits for the disconnect result,
            // while the event itself is deferred.
            case TUNNEL_PROFILE_UPDATED:
                disconnectServerOnce();
                commandState = CommandExecutionState.IN_PROGRESS;
                break;

            case MANUAL_DISCONNECT:

                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            // The next state comes from handleNoConnectivity, and only when no command is running;
            // otherwise the event waits.
            case NETWORK_DOWN:
                BasicTunnelLogs.getInstance().info("Network down while connected");
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    newState = handleNoConnectivity(event);
                    consume = true;
                }
                break;

            // Success and failure are treated alike: the command is over, and the network check
            // alone picks ACTIVE or DISCONNECTING.
            case NATIVE_CMD_DISCONNECT_SUCCESS:
            case NATIVE_CMD_DISCONNECT_FAILED:
                commandState = CommandExecutionState.IDLE;
                consume = true;
                newState = connectivityChecker.isNetworkAvailable() ? TunnelState.ACTIVE : TunnelState.DISCONNECTING;
                break;

            // The server link is dropped in every case, but the notification is consumed only when
            // there is no network; with network it is deferred.
            case DISCONNECT_NOTIFICATION:
                disconnectServerOnce();
                commandState = CommandExecutionState.IN_PROGRESS;
                if (!connectivityChecker.isNetworkAvailable()) {
                    consume = true;
                }
                break;

            // Reported as CONNECTION_CLOSED and deferred; the next state is decided by the result
            // event of the disconnect started here.
            case SERVER_CONNECTION_LOST:
                disconnectServerOnce();
                commandState = CommandExecutionState.IN_PROGRESS;
                reportError(event, TunnelEventsContract.ErrorCode.CONNECTION_CLOSED);
                break;

            case NETWORK_UP:
                break;

            // Unlike the other stop paths, this one also notifies the compliance handler before
            // reporting, clearing the profile and moving to DISCONNECTING.
            case DEVICE_NOT_COMPLIANT:
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    complianceHandler.onStartRequested();
                    reportError(event, TunnelEventsContract.ErrorCode.DEVICE_NOT_COMPLIANT);
                    clearSelectedProfile();
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            case TAMPERING_DETECTED:
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    reportError(event, TunnelEventsContract.ErrorCode.TAMPERING_DETECTED);
                    clearSelectedProfile();
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            case TUNNEL_MODE_CHANGED:
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            case USER_DISCONNECT:
            case TUNNEL_PROFILE_REMOVED:
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    clearSelectedProfile();
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            // Acts only when commandState is exactly IDLE, and the event is deferred even when the
            // state changes to DISCONNECTING.
            case USER_SELECTED_PROFILE:
                if (commandState == CommandExecutionState.IDLE) {
                    newState = TunnelState.DISCONNECTING;
                }
                break;

            case ENTERPRISE_WIPE:
                // The service goes to the background whether or not a command is running; only the
                // profile clearing and the state change wait.
                makeServiceBackground();
                if (commandState != CommandExecutionState.IN_PROGRESS) {
                    clearSelectedProfile();
                    newState = TunnelState.DISCONNECTING;
                    consume = true;
                }
                break;

            // Unexpected events are logged and consumed, so they are never deferred.
            default:
                VpnLogger.error("ConnectedStateEventHandler: Alert! fallen in to default. EventType: " + event.getType());
                consume = true;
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
