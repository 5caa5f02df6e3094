package com.lanrilor.tunnel.client.fsm;

/**
 * <p>
 * The states in the FSM managing a SDK based Tunnel.
 * </p>
 */
public enum TunnelState {

    /**
     * Order of values carries no meaning in the shown code; the machine decides transitions.
     */
    IDLE,

    PREPARING,

    PREPARED,

    ACTIVE,

    CONNECTING,

    CONNECTED,

    DISCONNECTING,
}
