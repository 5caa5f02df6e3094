package com.lanrilor.login.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the session's inactivity timeout on the main thread and tells its listener when it
 * runs out. One countdown at a time: starting again replaces the running one.
 */
public class AuthenticationTimer {

    public interface TimeoutListener {
        void onTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimeoutListener listener;
    /**
     * A single Runnable instance, so that removeCallbacks finds and drops the pending expiry.
     */
    private final Runnable expiry = this::expire;
    private boolean running;

    public AuthenticationTimer(TimeoutListener listener) {
        this.listener = listener;
    }

    public synchronized void start(long timeoutMillis) {
        // Drops any countdown still pending, so only the latest start can fire.
        handler.removeCallbacks(expiry);
        running = true;
        handler.postDelayed(expiry, timeoutMillis);
    }

    public synchronized void cancel() {
        handler.removeCallbacks(expiry);
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    private void expire() {
        synchronized (this) {
            // The flag is cleared before the listener runs, outside the lock, so the listener can
            // start or cancel without deadlock.
            running = false;
        }
        listener.onTimeout();
    }
}
