/*
 * Event wrapping one TunnelEventsContract event type, set by the constructor and read back through
 * getType.
 */
package com.lanrilor.tunnel.events;

import com.lanrilor.tunnel.client.fsm.TunnelEventsContract;

public class TunnelEvent {

    private TunnelEventsContract.EventType type;

    public TunnelEvent(TunnelEventsContract.EventType type, String s) {

        this.type = type;
    }

    public TunnelEventsContract.EventType getType() {
        return type;
    }
}
