package com.lanrilor.tunnel.util.timer;

public interface RetryTimer
{
    /**
     * Reports whether an alarm was armed and not stopped; it stays true after a one-shot alarm has
     * fired.
     */
    boolean isStarted();

    /**
     * This method is used to start the retry timer with interval duration.
     * @param data data needed to be retrieved on retry
     * @param timeIntervalSeconds Time interval seconds
     */
    int start(IRetryTimerTask callback, Object data, int timeIntervalSeconds);

    /**
     * Starts the timer again with its current configuration.
     *
     * @return 0 on success or -1 on failure
     */
    int restart();

    /**
     * Used for stopping the timer
     * @return 0
     */
    int stop();
}
