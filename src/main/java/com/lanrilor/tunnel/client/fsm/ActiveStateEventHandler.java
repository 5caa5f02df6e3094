/*
 * Maps each event that arrives while the tunnel is ACTIVE to the next TunnelState and runs the
 * native teardown in steps. A disconnect result starts cleanupTunnel, the cleanup result starts
 * cleanupNat, and the stop-NAT result stops the VPN service and moves the tunnel to PREPARED. The
 * inherited commandState field marks a native command in flight. Most user and network events are
 * refused while a command is running; a refused event is deferred rather than consumed, and the
 * base class re-posts it when this state is exited.
 */
package com.lanrilor.tunnel.client.fsm;

import android.content.Context;
import android.content.res.Resources;

import com.lanrilor.tunnel.R;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

class ActiveStateEventHandler extends ServiceEstablishedStateEventHandler {

    /**
     * Told through onStopped once the retry interval limit is exceeded.
     */
    private final TunnelStatusListener retryController;
    /**
     * Used only to read the service notification text.
     */
    private final Context context;

    public ActiveStateEventHandler(TunnelFsmContext machine,
                                   NativeTunnelCallbacks callbacks,
                                   StateStore stateStore,
                                   TunnelStatusListener retryController,
                                   Context context) {
        super(machine, callbacks, stateStore);
        this.retryController = retryController;
        this.context = context;
    }

    /**
     * Acts only when the machine reports it is preparing, so callers may call it in any situation
     * without checking first.
     */
    private void stopTimer() {
        // check if state machine is preparing for tunnel connection
        if (machine.isPreparing()) {
            machine.enterIdle();
        }
    }

    @Override
    public TunnelState processEvent(TunnelEventsContract.Event event) {

        // The state stays ACTIVE unless a case changes it, and an event left unconsumed is
        // deferred and replayed after this state exits.
        TunnelState nextState = TunnelState.ACTIVE;
        boolean consumeEvent = false;

        switch (event.getType()) {

            // Success and failure of stopping NAT are handled alike, since this is the last step
            // of the teardown chain.
            case NATIVE_CMD_STOP_NAT_SUCCESS:
            case NATIVE_CMD_STOP_NAT_FAILED:
                stopTimer();
                commandState = CommandExecutionState.IDLE;
                try {
                    // A missing string resource is logged and reported but does not stop the move
                    // to PREPARED.
                    GeneralUtil.updateServiceNotification(context.getString(R.string.noti_tunnel_fsm_service_text));
                } catch (Resources.NotFoundException exc) {
                    VpnLogger.errorWithException("ActiveStateEventHandler: processEvent: Res.NotFoundException", exc);
                    VpnLogger.reportException(exc);
                }
                // The tun interface is closed before moving to PREPARED, which brings it up again.
                callbacks.stopVpnService();
                nextState = TunnelState.PREPARED;
                consumeEvent = true;
                break;

            // A tunnel cleanup result, good or bad, starts NAT cleanup, and commandState is left
            // IN_PROGRESS so guarded events stay deferred until the stop-NAT result arrives.
            case NATIVE_CMD_CLEANUP_TUNNEL_SUCCESS:
            case NATIVE_CMD_CLEANUP_TUNNEL_FAILED:
                commandState = CommandExecutionState.IDLE;
                cleanupNat();
                commandState = CommandExecutionState.IN_PROGRESS;
                consumeEvent = true;
                break;

            case KNOX_MANAGE_SERVER_CONNECTION:
                machine.manageServerConnection();
                consumeEvent = true;
                break;
            // A disconnect result, good or bad, starts tunnel cleanup, the first step of the
            // teardown chain.
            case NATIVE_CMD_DISCONNECT_SUCCESS:
            case NATIVE_CMD_DISCONNECT_FAILED:
                commandState = CommandExecutionState.IDLE;
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                cleanupTunnel();
                commandState = CommandExecutionState.IN_PROGRESS;
                consumeEvent = true;
                break;

            // Leaving for CONNECTING is held back while a command runs; the event is then deferred
            // and replayed later.
            case CONNECTION_RETRY_TIMER_EXPIRED:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                nextState = TunnelState.CONNECTING;
                consumeEvent =  true;
                break;

            // The tunnel stays ACTIVE but the machine goes idle, and the retry controller is told
            // to stop.
            case CONNECTION_RETRY_TIMER_MAX_INTERVAL_EXCEEDED:
                consumeEvent = true;
                machine.enterIdle();

                retryController.onStopped();
                break;

            case SERVER_CONNECTION_LOST:
                consumeEvent = true;
                // A Knox EOF does not resume the timer
                if (machine.isProfileLoaded() && event.getData().getInt("KEY_NATIVE_CODE") == -18) {
                    VpnLogger.debug("ActiveStateEventHandler: Not resuming timer for Knox EOF");
                } else {
                    machine.resetState();
                }
                break;

            // Connect failures reset state and keep the handler in ACTIVE.
            case KEYCHAIN_SERVER_CONNECTION_FAILED:
            case NATIVE_CMD_CONNECT_TO_SERVER_FAILED:
                consumeEvent =  true;
                machine.resetState();
                break;

            // A profile update tears the tunnel down through the cleanup chain instead of going to
            // DISCONNECTING.
            case TUNNEL_PROFILE_UPDATED:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                cleanupTunnel();
                commandState = CommandExecutionState.IN_PROGRESS;
                consumeEvent =  true;
                break;

            case TUNNEL_MODE_CHANGED:
            case MANUAL_DISCONNECT:
                // stopTimer runs even when the event is then deferred because a command is in
                // progress.
                stopTimer();
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                nextState = TunnelState.DISCONNECTING;
                consumeEvent =  true;
                break;

            case DISCONNECT_NOTIFICATION:
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                cleanupTunnel();
                commandState = CommandExecutionState.IN_PROGRESS;
                consumeEvent =  true;
                break;

            // consumeEvent is never set here, so this event is always deferred: with no command
            // running it is replayed after moving to DISCONNECTING, otherwise it waits in ACTIVE.
            case USER_SELECTED_PROFILE:
                stopTimer();
                if (commandState == CommandExecutionState.IDLE) {
                    nextState = TunnelState.DISCONNECTING;
                }
                break;

            case USER_DISCONNECT:
            case TUNNEL_PROFILE_REMOVED:
                stopTimer();
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                // The selected profile is cleared before DISCONNECTING, so the profile is not
                // reused.
                clearSelectedProfile();
                nextState = TunnelState.DISCONNECTING;
                consumeEvent =  true;
                break;

            case TAMPERING_DETECTED:
                stopTimer();

                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                // reportError uses the event's KEY_FAILURE_REASON when present and falls back to
                // TAMPERING_DETECTED otherwise.
                reportError(event, TunnelEventsContract.ErrorCode.TAMPERING_DETECTED);
                clearSelectedProfile();
                nextState = TunnelState.DISCONNECTING;
                consumeEvent = true;
                break;
            case ENTERPRISE_WIPE:
                // The service is moved to the background before the busy check, so this step
                // happens even when the event is deferred.
                makeServiceBackground();
                stopTimer();
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                clearSelectedProfile();
                nextState = TunnelState.DISCONNECTING;
                consumeEvent = true;
                break;

            case NETWORK_DOWN:
                stopTimer();
                if (commandState == CommandExecutionState.IN_PROGRESS) {
                    break;
                }
                // handleNoConnectivity decides the next state.
                nextState = handleNoConnectivity(event);
                consumeEvent =  true;
                break;

            // NETWORK_UP is always deferred and replayed after the state is exited.
            case NETWORK_UP:
                break;

            case ONDEMAND_TUNNEL_SESSION_REQD:
                NativeServerConfig profile = stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId());
                // A per-app profile with no allowlisted packages has nothing to route, so the
                // request is consumed and the state stays ACTIVE; a null profile skips this check.
                if(profile != null && profile.getAllowlistedPackagesList().isEmpty() && !profile.getIsFullDevice()) {
                    VpnLogger.info("ActiveStateEventHander: No allowlisted apps for connection");
                    consumeEvent = true;
                    break;
                }

                // Unlike the other guarded cases, this one consumes the event, so a busy or
                // preparing machine drops the request instead of deferring it.
                if (commandState == CommandExecutionState.IN_PROGRESS || machine.isPreparing()) {
                    VpnLogger.info("ActiveStateEventHandler: Command execution in progress or timer started. So, dropping the event");
                    consumeEvent =  true;
                    break;
                }
                nextState = TunnelState.CONNECTING;
                consumeEvent =  true;
                break;

            // Unexpected events are consumed, so they are never replayed.
            default:
                VpnLogger.error("ActiveStateEventHandler: Alert! fallen in to default. EventType: " + event.getType());
                consumeEvent =  true;
                break;
        }

        // consume returns the event to the pool for reuse, while defer keeps it for re-posting, so
        // the event must not be touched after this point.
        if (consumeEvent) {
            consume(event);
        } else {
            defer(event);
        }
        return nextState;
    }
}
