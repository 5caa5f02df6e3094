package com.lanrilor.sdk.context;

import com.lanrilor.sdk.context.state.SDKActionListener;
import com.lanrilor.sdk.context.state.SDKRunningState;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners of the SDK context's state, of the SDK's running state and of the actions
 * published through it. Listeners are held until they unregister.
 */
public class SDKStateManager {

    /**
     * Copy-on-write sets let listeners register or unregister while a notification loops over a
     * snapshot; a listener added twice is held once.
     */
    private final Set<SDKContext.State.StateListener> stateListeners = new CopyOnWriteArraySet<>();
    private final Set<SDKRunningState.StateChangeListener> runningStateListeners = new CopyOnWriteArraySet<>();
    private final Set<SDKActionListener> actionListeners = new CopyOnWriteArraySet<>();
    /**
     * Starts NORMAL, so setting NORMAL first notifies no one.
     */
    private volatile SDKRunningState runningState = SDKRunningState.NORMAL;

    public void registerListener(SDKContext.State.StateListener listener) {
        stateListeners.add(listener);
    }

    public void registerListener(SDKRunningState.StateChangeListener listener) {
        runningStateListeners.add(listener);
    }

    public void registerListener(SDKActionListener listener) {
        actionListeners.add(listener);
    }

    public void unRegisterListener(SDKContext.State.StateListener listener) {
        stateListeners.remove(listener);
    }

    public void unRegisterListener(SDKRunningState.StateChangeListener listener) {
        runningStateListeners.remove(listener);
    }

    public void unRegisterListener(SDKActionListener listener) {
        actionListeners.remove(listener);
    }

    /**
     * Every call notifies, even when the state has not changed, unlike the running state.
     */
    public void updateSdkState(SDKContext.State state) {
        for (SDKContext.State.StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Listeners hear of a change only; setting the running state it already has tells no one.
     */
    public void updateSdkRunningState(SDKRunningState state) {
        SDKRunningState previous;
        // Compare and set run under the lock, so two callers cannot both report the same change;
        // listeners run outside it.
        synchronized (this) {
            previous = runningState;
            if (previous == state) {
                return;
            }
            runningState = state;
        }
        for (SDKRunningState.StateChangeListener listener : runningStateListeners) {
            listener.onStateChanged(previous, state);
        }
    }

    public void publishAction(SDKAction action) {
        publishAction(action, Collections.emptyMap());
    }

    public void publishAction(SDKAction action, Map<String, ?> resultData) {
        // The cast changes only the static type; the map may be the immutable empty map, which
        // throws on writes.
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) resultData;
        for (SDKActionListener listener : actionListeners) {
            listener.onAction(action, data);
        }
    }
}
