package com.lanrilor.tunnel.client.fsm;

/**
 * Observer of tunnel state based transition of the service.
 */
public interface TunnelStateListener {

    /**
     * Tunnel Service has received a request to start the Tunnel.
     */
    void onStartRequested();

    /**
     * The service is stopped and the Tunnel is cleared.
     */
    void clear();
}
