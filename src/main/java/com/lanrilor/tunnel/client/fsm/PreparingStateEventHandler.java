package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.Locale;

/**
 * State event handler for Preparing state.
 * The preparing state checks anchor app enrollment, network connectivity,
 * VPN permission and certificate permission before the tunnel is prepared.
 */

public class PreparingStateEventHandler extends StateEventHandler
{
    /**
     * Upper bound on how many times a failed isVpnActive() check triggers retryPrepare() before
     * giving up with USER_PERMISSION_FAILED.
     */
    private static int MAX_RETRIES = 5;
    private final EnrollmentChecker enrollmentChecker;
    private final ConnectivityChecker connectivityChecker;
    /**
     * Counts failed isVpnActive() checks; it is never reset here, so the retry budget is shared
     * across every entry into this state for the life of the handler.
     */
    private int retryCount = 0;

    /**
     * Constructor
     * @param manager The state machine context to post events to
     * @param callbacks The tunnel callbacks
     * @param stateStore The state store
     * @param enrollmentChecker The enrollment checker
     * @param connectivityChecker The connectivity checker
     */
    public PreparingStateEventHandler (TunnelFsmContext manager,
                                       NativeTunnelCallbacks callbacks,
                                       StateStore stateStore,
                                       EnrollmentChecker enrollmentChecker,
                                       ConnectivityChecker connectivityChecker)
    {
        super(manager, callbacks, stateStore);
        this.enrollmentChecker = enrollmentChecker;
        this.connectivityChecker = connectivityChecker;
    }

    /**
     * Checks for enrollment, connectivity and after that takes to next state.
     * @return PREPARING, PREPARED or IDLE state
     */
    private TunnelState prepareTunnel ()
    {
        // Check if the app is enrolled. If not, snap out of it
        try
        {
            // Every failure path below reports an error and returns IDLE, so a check that fails
            // never leaves the machine in PREPARING.
            if (!enrollmentChecker.isEnrolled())
            {
                VpnLogger.error("PreparingStateEventHandler: doInitialize() NOT ENROLLED.");
                reportError(null, TunnelEventsContract.ErrorCode.ANCHOR_APP_NOT_ENROLLED);
                return TunnelState.IDLE;
            }
        }
        catch (LanriLorSDKException e)
        {
            // The SDK error code and message are logged only; the state machine sees the same
            // ANCHOR_APP_NOT_ENROLLED as a plain not-enrolled result.
            VpnLogger.errorWithException(String.format(
                    Locale.ENGLISH,
                    "PreparingStateEventHandler: Got an LanriLorSDKException:%s while checking for enrollment. Code:%d %s",
                    e.getMessage(),
                    e.getStatusCode().getCode(),
                    e.getStatusCode().getMessage()), e
            );
            reportError(null, TunnelEventsContract.ErrorCode.ANCHOR_APP_NOT_ENROLLED);
            return TunnelState.IDLE;
        }

        // Check for connectivity
        if (!connectivityChecker.isNetworkAvailable())
        {
            VpnLogger.error("PreparingStateEventHandler: doInitialize() NO CONNECTIVITY.");
            reportError(null, TunnelEventsContract.ErrorCode.NO_CONNECTIVITY);
            return TunnelState.IDLE;
        }

        // A manually started VPN gets its configured timeout from here on.
        if (machine.isManualVpnEnabled())
        {
            machine.scheduleManualVpnTimeout();
        }

        boolean vpnAlreadyActive;
        try
        {
            vpnAlreadyActive = machine.isVpnActive();
        }
        catch (NullPointerException exception)
        {
            VpnLogger.errorWithException("PreparingStateEventHandler: Failed to prepare Intent", exception);
            // Post-increment: the check sees the old count, so with MAX_RETRIES 5 the attempts
            // with counts 0 to 4 retry and the sixth failure gives up.
            if (retryCount++ >= MAX_RETRIES)
            {
                // Stop the retry attempts
                stateStore.setSelectedProfileId(null);
                reportError(null, TunnelEventsContract.ErrorCode.USER_PERMISSION_FAILED);
                return TunnelState.IDLE;
            }
            // Retry
            machine.retryPrepare();
            // Staying in PREPARING means no onEntry runs again; the next attempt depends on
            // retryPrepare() delivering another event.
            return TunnelState.PREPARING;
        }
        // An active VPN means permission is already held, so with no profile loaded the machine
        // goes straight to PREPARED.
        if (vpnAlreadyActive)
        {
            if (machine.isProfileLoaded())
            {
                // Throws if the selected profile id has no matching profile, because getProfile's
                // result is dereferenced without a check.
                machine.setProfileId(stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId()).getClientCertUID());
                return TunnelState.PREPARING;
            }
            else
            {
                return TunnelState.PREPARED;
            }
        }
        else
        {
            // Without an active VPN, NAT is started and the machine waits in PREPARING for a
            // permission event.
            machine.startNat();
            return TunnelState.PREPARING;
        }
    }

    /**
     * Do on entry tasks
     */
    @Override
    public void onEntry ()
    {
        super.onEntry();
        // Preparation runs as a posted event, not inline, so prepareTunnel() executes from
        // processEvent() after the state switch has finished.
        machine.postEvent(TunnelEventsContract.obtain(TunnelEventsContract.EventType.PREPARE_ON_ENTRY));
    }

    /**
     * Process the event type Event sent by TunnelStateMachine according to the state
     * @param event The event to process
     * @return next state
     */
    @Override
    public TunnelState processEvent (TunnelEventsContract.Event event)
    {
        TunnelState nextStateValue = TunnelState.PREPARING;

        switch (event.getType())
        {
            case PREPARE_ON_ENTRY:
                nextStateValue = prepareTunnel();
                break;

            case USER_PERMISSION_GRANTED:
                // With a profile loaded, the client cert id is handed to the manager and the
                // machine stays in PREPARING until CERT_PERMISSION_GRANTED or its denial arrives.
                if (machine.isProfileLoaded())
                {
                    machine.setProfileId(stateStore.getVpnProfilesManager().getServerConfig(stateStore.getSelectedProfileId()).getClientCertUID());
                }
                else
                {
                    nextStateValue = TunnelState.PREPARED;
                }
                break;

            case CERT_PERMISSION_GRANTED:
                nextStateValue = TunnelState.PREPARED;
                break;

            case USER_PERMISSION_NOT_GRANTED:
                reportError(event, TunnelEventsContract.ErrorCode.USER_PERMISSION_NOT_GRANTED);
                stateStore.setSelectedProfileId(null);
                nextStateValue = TunnelState.IDLE;
                break;

            case CERT_PERMISSION_NOT_GRANTED:
                reportError(event, TunnelEventsContract.ErrorCode.CERT_PERMISSION_NOT_GRANTED);
                stateStore.setSelectedProfileId(null);
                nextStateValue = TunnelState.IDLE;
                break;

            case TAMPERING_DETECTED:
                reportError(event, TunnelEventsContract.ErrorCode.TAMPERING_DETECTED);
                stateStore.setSelectedProfileId(null);
                nextStateValue = TunnelState.IDLE;
                break;

            case ENTERPRISE_WIPE:
                makeServiceBackground();
                stateStore.setSelectedProfileId(null);
                nextStateValue = TunnelState.IDLE;
                break;

            case TUNNEL_PROFILE_REMOVED:
                stateStore.setSelectedProfileId(null);
                nextStateValue = TunnelState.IDLE;
                break;

            // Unlike the other exits to IDLE, losing the network keeps the selected profile id.
            case NETWORK_DOWN:
                nextStateValue = TunnelState.IDLE;
                break;

            // Unknown events keep the state as PREPARING and are still consumed below.
            default:
                VpnLogger.error("PreparingStateEventHandler: Alert! Fallen in to default. EventType: " + event.getType());
                break;
        }
        // Every event is consumed, whatever branch handled it, including the default.
        consume(event);
        return nextStateValue;
    }

    /**
     * Notifies the contracted handlers to make its corresponding service state move to the background
     */
    protected void makeServiceBackground ()
    {
        VpnLogger.debug("PreparedStateEventHandler: doMakeServiceBackground");
        callbacks.runInBackground();
    }
}
