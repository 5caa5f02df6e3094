package com.lanrilor.tunnel.client.fsm;

import android.os.Handler;

/**
 * Forwards tunnel events to the message queue of the FSM handler for processing.
 */
public interface EventDispatcher {
    /**
     * Post an event to the FSM queue for processing.
     * @param event Tunnel Event
     */
    void postEvent(TunnelEventsContract.Event event);

    default void send(TunnelEventsContract.Event event) { postEvent(event); }

    default void sendEvent(TunnelEventsContract.Event event) { postEvent(event); }

    /**
     * Set the handler that will handle the events.
     *
     * @param handler handler object
     */
    void setHandler(Handler handler);
}
