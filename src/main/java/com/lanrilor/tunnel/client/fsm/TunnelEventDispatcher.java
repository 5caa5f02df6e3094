package com.lanrilor.tunnel.client.fsm;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Event dispatcher for the tunnel FSM. Events posted before a handler is set are queued
 * and delivered once the handler is available.
 */
public class TunnelEventDispatcher implements EventDispatcher {
    private Handler handler;
    /**
     * Events posted while no handler is set wait here in arrival order; setHandler drains and
     * clears this list.
     */
    private ArrayList<TunnelEventsContract.Event> pendingEvents = new ArrayList<TunnelEventsContract.Event>();

    public static TunnelEventDispatcher getInstance() {
        return TunnelEventDispatcher.InstanceHolder.INSTANCE;
    }

    /**
     * Enqueue a tunnel event to handler queue.
     * @param event event object
     */
    @Override
    public void postEvent(final TunnelEventsContract.Event event) {
        // A null handler means none has been set yet, so the event is held rather than dropped.
        if (handler == null) {
            pendingEvents.add(event);
        } else {
            Message message = handler.obtainMessage(0, event);
            handler.sendMessage(message);
        }
    }

    /**
     * Set the handler that will handle the events.
     * @param handler handler object
     */
    @Override
    public void setHandler (final Handler handler) {
        this.handler = handler;

        // Pending events are sent before any event posted after this call, which keeps the
        // original order. This is not synchronized, so setHandler and postEvent must run on the
        // same thread.
        for (TunnelEventsContract.Event event: pendingEvents) {
            Message message = this.handler.obtainMessage(0, event);
            this.handler.sendMessage(message);
        }

        pendingEvents.clear();
    }

    // singleton instance holder
    private static class InstanceHolder {
        /**
         * The holder idiom creates the instance lazily on first getInstance call, and class
         * initialization makes that thread-safe.
         */
        static final TunnelEventDispatcher INSTANCE = new TunnelEventDispatcher();
    }

    private TunnelEventDispatcher() {
    }

}
