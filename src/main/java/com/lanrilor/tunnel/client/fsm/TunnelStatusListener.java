package com.lanrilor.tunnel.client.fsm;

/**
 * Observer of tunnel state based transition of the service.
 */
public interface TunnelStatusListener {

    /**
     * Tunnel Service has encountered an error
     * @param errorCode enum denoting the specific error
     */
    void onError(TunnelEventsContract.ErrorCode errorCode);

    /**
     * Tunnel Service has received a request to stop the Tunnel.
     */
    void onStopped();

    /**
     * The service is destroyed and the Tunnel is cleared.
     */
    void clear();
}
