/*
 * Carries two TunnelState values given at construction. They are kept in private fields, read back
 * through two getters, and never changed afterward.
 */
package com.lanrilor.tunnel.events;

import com.lanrilor.tunnel.client.fsm.TunnelState;

public class StateTransition {

    private TunnelState toState;

    public StateTransition(TunnelState toState, TunnelState fromState) {
        this.toState = toState;
        this.fromState = fromState;
    }

    public TunnelState getToState() {
        return fromState;
    }

    public TunnelState getFromState() {
        return toState;
    }

    private TunnelState fromState;
}
