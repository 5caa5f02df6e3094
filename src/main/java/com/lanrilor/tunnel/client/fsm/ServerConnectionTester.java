package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.NativeAPI;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.NativeServerConfig;
import com.lanrilor.tunnel.util.VpnLogger;

/**
 * Tries trial connection and reports back the error if connection fails
 *
 */

public class ServerConnectionTester implements TunnelStarter
{
    private final TunnelFsmContext handlerCallback;

    /**
     * The constructor takes in a handler callback used to report error in case of connectivity check failure.
     * @param callback The callback to notify of events
     */
    public ServerConnectionTester (TunnelFsmContext callback)
    {
        handlerCallback = callback;
    }

    /**
     * Called when the connection to server fails.
     * It posts a connect-to-server-failed event carrying the failure reason to the state machine.
     * @param errorCode the failure reason to be reported back in the event
     */

    private void reportConnectFailure (TunnelEventsContract.ErrorCode errorCode)
    {
        if (handlerCallback != null)
        {
            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.NATIVE_CMD_CONNECT_TO_SERVER_FAILED);
            event.getData().putSerializable("KEY_FAILURE_REASON", errorCode);
            handlerCallback.postEvent(event);
        }
    }

    /**
     * Checks for connectivity between client and server
     * @param hostName The hostname to connect to
     * @param port The port to connect to
     * @return True if it is reachable with the address/port combination, false otherwise
     */
    @Override
    public boolean isHostReachable(String hostName, int port)
    {
        VpnLogger.debug("ServerConnectionTester: probeTrustedNetworkUrl " + hostName + ":" + port);
        return NativeAPI.checkConnectivity(hostName, port);
    }

    /**
     * Called to check connectivity to the configured server address/port
     * @param callbacks object that wraps native calls
     * @param config the server configuration to test
     * @return A boolean indicating if connection was established or not
     */
    @Override
    public boolean connect(NativeTunnelCallbacks callbacks, NativeServerConfig config)
    {
        // Any connection type other than 0 skips the probe and is recorded as reachable, and
        // neither a failure nor a completion event is posted.
        if (config.getServerConnectionType() != 0)
        {
            StateStore.getInstance().setTestConnectionResult(true);
            return true;
        }

        // Blocking native probe; the result is stored before any event is posted, so handlers can
        // read it when they receive the events.
        boolean result = NativeAPI.checkConnectivity(config.getServerAddress(), config.getServerPort());
        StateStore.getInstance().setTestConnectionResult(result);
        if (!result)
        {
            // On failure the failure event is posted before CHECK_CONNECTIVITY_COMPLETED, so it is
            // handled first.
            reportConnectFailure(TunnelEventsContract.ErrorCode.HOST_UNREACHABLE);
        }

        if (handlerCallback != null)
        {
            TunnelEventsContract.Event event = TunnelEventsContract.obtain(TunnelEventsContract.EventType.CHECK_CONNECTIVITY_COMPLETED);
            handlerCallback.postEvent(event);
        }

        VpnLogger.debug("ServerConnectionTester: trialConnectAndReportError: " + result);

        return result;
    }
}
