package com.lanrilor.tunnel.client.fsm;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <p>
 * Abstract class defining the basic behavior of an event handler.
 * Each concrete event handler must extend this class.
 * </p>
 */
abstract class StateEventHandler {

    /**
     * Each concrete event handler needs to override this method and
     * implement for each Event that gets posted to it.
     *
     * @param event the event that needs to be handled
     * @return returns the next state of the FSM
     */
    public abstract TunnelState processEvent(TunnelEventsContract.Event event);

    /**
     * Tracks whether a native command issued by this handler is still awaiting its result.
     */
    protected enum CommandExecutionState{
        IDLE,
        IN_PROGRESS,
    }

    // The context in which this handler operates
    protected final TunnelFsmContext machine;
    protected final NativeTunnelCallbacks callbacks;
    protected final StateStore stateStore;
    protected CommandExecutionState commandState;

    // List of deferred events
    private Set<TunnelEventsContract.Event> deferredEvents;

    protected StateEventHandler(
            TunnelFsmContext machine,
            NativeTunnelCallbacks callbacks,
            StateStore stateStore) {
        // A LinkedHashSet keeps deferral order, so events replay in the order they arrived;
        // deferring the same event object twice keeps one entry.
        deferredEvents = new LinkedHashSet<>();

        // Fails fast on missing collaborators, before any field is assigned.
        GeneralUtil.checkCondition(machine != null);
        GeneralUtil.checkCondition(callbacks != null);
        GeneralUtil.checkCondition(stateStore != null);

        this.machine = machine;
        this.callbacks = callbacks;
        this.stateStore = stateStore;

        // Every handler starts with no command outstanding.
        commandState = CommandExecutionState.IDLE;
    }

    /**
     * <p>
     * No further processing will be done on the processed event.
     * @param event event to consume
     * </p>
     */
    protected void consume(TunnelEventsContract.Event event) {
        VpnLogger.debug(this.getClass().getSimpleName() + ": consumed Event: " + event);
        // After recycle the event object may be reused by a later obtain, so callers must not
        // touch it again.
        TunnelEventsContract.recycle(event);
    }

    /**
     * <p>
     * Event will be deferred and repeated on exiting state
     * @param event event to defer
     * </p>
     */
    protected void defer(TunnelEventsContract.Event event) {
        VpnLogger.debug(this.getClass().getSimpleName() + ": deferred Event: " + event);
        deferredEvents.add(event);
    }

    /**
     * Called by the state machine context when the FSM
     * enters this state. Each concrete handler needs to override the onEntry
     * in order to do state specific actions.
     */
    public void onEntry() {
        VpnLogger.debug(this.getClass().getSimpleName() + ": onEntry");
        // Reset on every entry, so a command left in progress when the state was last exited does
        // not block events in the new visit.
        commandState = CommandExecutionState.IDLE;
    }

    /**
     * Called by the state machine context when the FSM
     * exits this state. Each concrete handler needs to override the onExit
     * in order to do state specific actions.
     */
    public void onExit() {
        VpnLogger.debug(this.getClass().getSimpleName() + ": onExit");

        // post and remove deferred events
        for (TunnelEventsContract.Event event : deferredEvents) {
            VpnLogger.debug(this.getClass().getSimpleName() + ": Posting Deferred Event: " + event);
            machine.postEvent(event);
        }
        // Cleared after posting so that a later exit does not repost the same events.
        deferredEvents.clear();
    }

    CommandExecutionState getCommandState(){
        return commandState;
    }

    protected void reportError(
            TunnelEventsContract.Event event,
            TunnelEventsContract.ErrorCode errorCode) {

        // A failure reason carried in the event data takes precedence over the code passed in by
        // the caller.
        if (event != null && event.getData().containsKey("KEY_FAILURE_REASON")) {
            errorCode = (TunnelEventsContract.ErrorCode)event.getData().getSerializable("KEY_FAILURE_REASON");
        }

        VpnLogger.debug(this.getClass().getSimpleName() + ": Reporting error: " + errorCode);
        machine.reportError(errorCode);
    }

}
