package com.lanrilor.tunnel.client.fsm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrilor.tunnel.callbacks.NativeTunnelCallbacks;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This is a Tunnel State Machine and will be the core
 * processing unit of the Tunnel library. All the state
 * transitions and state processing will be happening
 * in the state machine. The states will be processed
 * based on the events.
 *
 */
public class TunnelStateMachine
{
    private final StateStore stateStore;
    private final TunnelFsmContext handlerCallback;
    private final EventDispatcher eventSender;
    private final FsmHandler fsmHandler;
    private final Map<TunnelState, StateEventHandler> stateHandlers = new HashMap<>();
    private final ConnectivityChecker connectivityChecker;
    private final EnrollmentChecker enrollmentChecker;
    private final Context context;
    private final TunnelStarter connectionTester;
    private final TunnelStatusListener serviceController;
    private final TunnelStateListener tunnelService;
    private final StateChangeListener stateChangeListener;

    /**
     * Constructor of the state machine will take the handler callbacks
     * for notifying the service about state transitions and also store
     * state to be used during state processing.
     * @param store The state store
     * @param callbacks The callbacks to report errors to
     * @param looper The handler looper
     * @param listener The listener for changes to State machine state
     * @param connectivityChecker The connectivity checker
     * @param enrollmentChecker The enrollment checker
     * @param context The context of the service
     * @param connectionTester The connection tester
     * @param serviceController The status listener
     * @param tunnelService The tunnel state listener
     * @throws NullPointerException If the store, callbacks or looper is null
     */
    public TunnelStateMachine (StateStore store,
                               TunnelFsmContext callbacks,
                               Looper looper,
                               StateChangeListener listener,
                               ConnectivityChecker connectivityChecker,
                               EnrollmentChecker enrollmentChecker,
                               Context context,
                               TunnelStarter connectionTester,
                               TunnelStatusListener serviceController,
                               TunnelStateListener tunnelService)
    {
        Objects.requireNonNull(store, "StateStore");
        this.stateStore = store;
        Objects.requireNonNull(callbacks, "IHandlerCallback");
        this.handlerCallback = callbacks;
        Objects.requireNonNull(looper, "Looper");
        fsmHandler = new FsmHandler(looper);
        stateChangeListener = listener;
        eventSender = stateStore.getEventSender();
        // Binds the shared dispatcher to this machine's handler so posted events are processed on
        // the given looper; a second machine built on the same store would take over the binding.
        eventSender.setHandler(fsmHandler); // enforce binding
        this.connectivityChecker = connectivityChecker;
        this.enrollmentChecker = enrollmentChecker;
        this.context = context;
        this.connectionTester = connectionTester;
        this.serviceController = serviceController;
        this.tunnelService = tunnelService;
    }

    /**
     * Creates the handler for every state and runs the entry tasks of the current state
     */
    public void initStateHandlers()
    {
        // All handlers share one tunnel interface and one context; each map entry is one handler
        // instance reused for every visit to that state.
        NativeTunnelCallbacks tunnel = stateStore.getTunnelInterface();

        stateHandlers.put(TunnelState.IDLE, new IdleStateHandler(handlerCallback, tunnel, stateStore, connectivityChecker));
        stateHandlers.put(TunnelState.PREPARING, new PreparingStateEventHandler(handlerCallback, tunnel, stateStore, enrollmentChecker, connectivityChecker));
        stateHandlers.put(TunnelState.PREPARED, new PreparedStateHandler(handlerCallback, tunnel, stateStore, connectionTester));
        stateHandlers.put(TunnelState.ACTIVE, new ActiveStateEventHandler(handlerCallback, tunnel, stateStore, serviceController, context));
        stateHandlers.put(TunnelState.CONNECTING, new ConnectingStateEventHandler(handlerCallback, tunnel, stateStore, connectivityChecker, context, connectionTester, serviceController, tunnelService));
        stateHandlers.put(TunnelState.CONNECTED, new ConnectedStateEventHandler(handlerCallback, tunnel, stateStore, connectivityChecker, serviceController, tunnelService));
        stateHandlers.put(TunnelState.DISCONNECTING, new DisconnectingStateEventHandler(handlerCallback, tunnel, stateStore));

        // Run the entry tasks of the current state's handler
        stateHandlers.get(stateStore.getVpnState()).onEntry();
    }

    /**
     * Sends an event
     * @param event The event to post to the state machine
     */
    public void sendEvent (TunnelEventsContract.Event event)
    {
        eventSender.postEvent(event);
    }

    /**
     * Handler object to process and handle the
     * events delivered from the notifiers
     */
    private class FsmHandler extends Handler
    {
        /**
         * Runs every event on the looper thread one at a time, so handler state and transitions
         * are never processed concurrently.
         */
        FsmHandler (Looper looper) {super(looper);}

        @Override
        public void handleMessage (Message msg)
        {
            TunnelState nextState;
            TunnelEventsContract.Event event;


            /* Get the current state from the state store */
            TunnelState prevState = stateStore.getVpnState();

            /* Find the corresponding executor for the current state */
            StateEventHandler currState = stateHandlers.get(prevState);

            // Every message must carry an Event in obj, or this cast fails.
            event = (TunnelEventsContract.Event) msg.obj;

            /* logging */
            String eventStr = event.toString();
            // Throws if the current state has no handler, so events must not arrive before
            // initStateHandlers() has run.
            StateEventHandler.CommandExecutionState cmdExec = currState.getCommandState();
            VpnLogger.info("FsmHandler: CurrentState: " + prevState + ", event: " + eventStr + ", CmdExec: " + cmdExec);

            /* Process the event and get the next state */
            nextState = currState.processEvent(event);

            /* logging */
            cmdExec = currState.getCommandState(); // state may have changed
            // The command state is read again because processEvent may have changed it.
            VpnLogger.info("FsmHandler: CurrentState: " + prevState + ", event: " + eventStr + " nextState: " +
                    nextState + ", CmdExec: " + cmdExec);

            /* Go through the state transition only we actually
             * moved from current to new state
             */
            if (prevState != nextState)
            {
                /* Inform the next state is to be processed */
                stateStore.setNextVpnState(nextState);

                /* Stop the current state processing */
                currState.onExit();

                /* start the processing of the next state events */
                stateHandlers.get(nextState).onEntry();

                /* Store the next state */
                stateStore.setVpnState(nextState);

                // The listener is called without a null check, so a null listener throws on the
                // first state change.
                stateChangeListener.onStateChanged(prevState, nextState);
                // The store's current state is updated only after onEntry, so events posted from
                // onEntry (such as PREPARE_ON_ENTRY) are queued and see the new state when they
                // run.
                prevState = nextState;
            }

            VpnLogger.info("FsmHandler: NewCurrentState: " + prevState);
        }
    }

    /**
     * Listens to changes to State Machine state
     */
    public interface StateChangeListener
    {
        void onStateChanged(TunnelState previousState, TunnelState newState);
    }
}
