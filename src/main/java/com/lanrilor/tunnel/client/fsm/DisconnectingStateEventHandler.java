/*
 * Tears the tunnel down as a chain of native commands, with each result event starting the next
 * step: disconnect from the server, then stop the tunnel or clean up the interface, then stop NAT,
 * then stop the VPN service and go IDLE. commandState is IN_PROGRESS while a step is pending and
 * stays IDLE only after the last one. Success and failure results take the same path, so teardown
 * continues after a failed step.
 */
package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.VpnLogger;

public class DisconnectingStateEventHandler extends StateEventHandler {

    public DisconnectingStateEventHandler(TunnelFsmContext machine, NativeTunnelCallbacks callbacks, StateStore stateStore) {
        super(machine, callbacks, stateStore);
    }

    private void requestNativeDisconnect() {
        callbacks.disconnectFromServer();
    }

    @Override
    public void onEntry() {
        super.onEntry();

        // A machine that is still preparing is returned to idle before the server disconnect is
        // requested.
        if (machine.isPreparing()) {
            machine.enterIdle();
        }

        requestNativeDisconnect();
        commandState = CommandExecutionState.IN_PROGRESS;
    }

    @Override
    public TunnelState processEvent(TunnelEventsContract.Event event) {
        TunnelState newState = TunnelState.DISCONNECTING;
        boolean consume = true;

        switch (event.getType()) {

            case USER_SELECTED_PROFILE:
                consume = false;
                break;
            case NATIVE_CMD_DISCONNECT_SUCCESS:
                commandState = CommandExecutionState.IDLE;
                // With a loaded profile the machine stops the tunnel; otherwise the tunnel
                // interface is cleaned up directly.
                if (machine.isProfileLoaded()) {
                    machine.stopTunnel();
                } else {
                    callbacks.cleanupTunnelInterface();
                }
                commandState = CommandExecutionState.IN_PROGRESS;
                break;

            case NATIVE_CMD_DISCONNECT_FAILED:
                // The failure is reported as UNKNOWN, and teardown then goes on exactly as on
                // success.
                reportError(event, TunnelEventsContract.ErrorCode.UNKNOWN);
                commandState = CommandExecutionState.IDLE;
                if (machine.isProfileLoaded()) {
                    machine.stopTunnel();
                } else {
                    callbacks.cleanupTunnelInterface();
                }
                commandState = CommandExecutionState.IN_PROGRESS;
                break;

            case NATIVE_CMD_CLEANUP_TUNNEL_SUCCESS:
            case NATIVE_CMD_CLEANUP_TUNNEL_FAILED:
                // Either cleanup result moves on to stopping NAT.
                commandState = CommandExecutionState.IDLE;
                callbacks.stopNAT();
                commandState = CommandExecutionState.IN_PROGRESS;
                break;

            case NATIVE_CMD_STOP_NAT_SUCCESS:
            case NATIVE_CMD_STOP_NAT_FAILED:
                commandState = CommandExecutionState.IDLE;
                // Last step: stopping the VPN service ends the chain and the state moves to IDLE.
                callbacks.stopVpnService();
                newState = TunnelState.IDLE;
                break;

            case KNOX_PROXY_CONNECTIONS_CLOSED:
                // Closed Knox proxy connections go straight to interface cleanup.
                commandState = CommandExecutionState.IDLE;
                callbacks.cleanupTunnelInterface();
                commandState = CommandExecutionState.IN_PROGRESS;
                break;

            // NETWORK_UP and USER_SELECTED_PROFILE are deferred until teardown ends; any other
            // event is logged and consumed.
            case NETWORK_UP:
                consume = false;
                break;

            default:
                VpnLogger.error("DisconnectingStateEventHandler: Alert! Fallen in to default. EventType: " + event.getType());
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
