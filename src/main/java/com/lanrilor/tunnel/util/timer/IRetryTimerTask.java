package com.lanrilor.tunnel.util.timer;

public interface IRetryTimerTask {

    /**
     * Reasons handed to onStopped; stop() always reports USER_STOPPED, and a stop inside a
     * reconfigure reports nothing.
     */
    enum TimerStopCodes
    {
        UNKNOWN,
        USER_STOPPED,

        //When this timer tried many times and it exhausted its attempts it returns with this code
        MAX_RETRIES_REACHED
    }

    /**
     * Tells a shared callback which timer fired; WakeupTimer passes the kind given to its
     * constructor.
     */
    enum TimerKind
    {
        CHECK_SESSION,
        REFRESH_PROXY,
        EXPONENTIAL_BACK_OFF,
        INVALID
    }

    /**
     * Called when the timer has been started
     */
    void onStarted();

    /**
     * Called for every alarm invocation
     * @param data The callbackData passed in the config
     */
    void onAlarm(Object data, TimerKind kind);

    /**
     * Notifies the client about the breakdown of the timer
     * @param code the reason the timer stopped
     */
    void onStopped(TimerStopCodes code);
}
