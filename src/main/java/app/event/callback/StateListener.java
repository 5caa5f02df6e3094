/*
 * A callback that receives each new state value, typed StateT.
 */
package app.event.callback;

public interface StateListener<StateT> {
    void onStateChanged(StateT state);
}
