package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * The common base class to handle cleanup when the status of the underlying service changes.
 */

public abstract class ServiceEstablishedStateEventHandler extends StateEventHandler
{
    /** When true, tunnel cleanup has already been requested. */
    protected boolean tunnelCleaned = false;
    /** When true, NAT cleanup has already been requested. */
    protected boolean natCleaned = false;
    /** When true, server disconnect has already been requested. */
    protected boolean disconnectSent = false;

    /**
     * Constructor
     * @param manager The state machine context to post events to
     * @param callbacks The tunnel callbacks
     * @param stateStore The state store
     */
    protected ServiceEstablishedStateEventHandler(TunnelFsmContext manager,
                                                  NativeTunnelCallbacks callbacks,
                                                  StateStore stateStore)
    {
        super(manager, callbacks, stateStore);
    }

    /**
     * Does on entry tasks
     */
    @Override
    public void onEntry ()
    {
        super.onEntry();
        // Flags are reset on every entry, so each visit to a subclass state may run each cleanup
        // once.
        natCleaned = false;
        tunnelCleaned = false;
        disconnectSent = false;
    }

    /**
     * Clears the selected profile and the current tunnel configuration
     */
    protected void clearSelectedProfile()
    {
        stateStore.setSelectedProfileId(null);
        stateStore.setCurrentTunnelConfiguration(null);
    }

    /**
     * Called to let the handlers know that NAT should be cleaned
     */
    protected void cleanupNat ()
    {
        // Repeated calls in the same state visit are no-ops after the first, so several events can
        // trigger cleanup without duplicating the native calls.
        VpnLogger.debug("ServiceEstablishedStateEventHandler: Cleanup NAT flag: " + natCleaned);
        // callback function, perform only once
        if (!natCleaned)
        {
            callbacks.stopNAT();
            natCleaned = true;
        }
    }

    /**
     * Tells the handler to clean up the tunnel
     */
    protected void cleanupTunnel ()
    {
        VpnLogger.debug("ServiceEstablishedStateEventHandler: Cleanup tunnel flag: " + tunnelCleaned);
        // callback function, perform only once
        if (!tunnelCleaned)
        {
            callbacks.cleanupTunnelInterface();
            tunnelCleaned = true;
        }
    }

    /**
     * Tells the handler to disconnect from the server
     */
    protected void disconnectServerOnce ()
    {
        VpnLogger.debug("ServiceEstablishedStateEventHandler: Disconnect server flag: " + disconnectSent);
        // callback function, perform only once
        if (!disconnectSent)
        {
            callbacks.disconnectFromServer();
            disconnectSent = true;
        }
    }

    /**
     * Notifies the contracted handlers to make its corresponding service state move to the background
     */
    protected void makeServiceBackground ()
    {
        VpnLogger.debug("ServiceEstablishedStateEventHandler: doMakeServiceBackground");
        callbacks.runInBackground();
    }

    /**
     * Report error NO_CONNECTIVITY and transit to disconnecting state
     */
    protected TunnelState handleNoConnectivity (TunnelEventsContract.Event event)
    {
        reportError(event, TunnelEventsContract.ErrorCode.NO_CONNECTIVITY);
        // The caller performs the transition; this only reports the error and names DISCONNECTING
        // as the next state.
        return TunnelState.DISCONNECTING;
    }
}
