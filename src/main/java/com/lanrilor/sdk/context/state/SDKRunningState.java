package com.lanrilor.sdk.context.state;

/**
 * States the SDK can be in while it is running.
 */
public enum SDKRunningState
{
    REFRESH_HMAC,

    USER_LOGIN,

    NORMAL,

    INVALID_SYSTEM_TIME;

    /**
     * Called on each running-state change with the state left and the state entered.
     */
    public interface StateChangeListener
    {
        void onStateChanged(SDKRunningState previous, SDKRunningState current);
    }
}
