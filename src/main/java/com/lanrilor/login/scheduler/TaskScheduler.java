/*
 * Drives a repeating tick for one listener by posting empty messages with what 0 to a Handler on
 * the given looper, the main looper by default. The start and restart methods clear any pending
 * tick and post a new one. Each delivered tick queues the next before calling the listener, so
 * ticks repeat until stop is called. The listener is held weakly, and the schedule stops itself
 * once the listener is gone. All public methods synchronize on the instance.
 */
package com.lanrilor.login.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrilor.core.Preconditions;
import com.lanrilor.util.AppLogger;

import java.lang.ref.WeakReference;

public class TaskScheduler implements Handler.Callback {
    /**
     * Held weakly so the scheduler does not keep the listener alive; notifyListener stops ticking
     * once the reference is cleared.
     */
    private final WeakReference<Listener> listenerRef;
    private long intervalMillis;
    private final Handler handler;


    public TaskScheduler(Listener listener) {
        this(listener, Looper.getMainLooper());
    }

    public TaskScheduler(Listener listener, Looper looper) {
        Preconditions.requireNonNull(listener);
        this.listenerRef = new WeakReference<>(listener);
        handler = new Handler(looper, this);
    }

    private void cancel() {
        if (isScheduled()) {
            // Removes every pending what-0 message, which is the only kind this class posts, so at
            // most one tick stays queued.
            handler.removeMessages(0);
        }
    }

    // Falls back to 15 minutes when no positive interval is set
    private long getIntervalMillis() {
        return (intervalMillis > 0L) ? intervalMillis : 900000L;
    }

    private void notifyListener() {
        Listener listener = listenerRef.get();
        if (listener != null) {
            listener.onTick();
        } else {
            stop();
        }
    }

    public synchronized void stop() {
        cancel();
    }

    public synchronized boolean isScheduled() {
        return handler.hasMessages(0);
    }

    public synchronized void restart(boolean defer) {
        AppLogger.debugWithTag("HandlerScheduler", "restart() called with: defer = [" + defer + "]");
        cancel();
        handler.sendEmptyMessageDelayed(0, getIntervalMillis());
        // With defer false the listener runs at once on the calling thread, not on the looper
        // thread, and the next tick is already queued.
        if (!defer) {
            notifyListener();
        }
    }

    public synchronized void startDelayed(long intervalMillis) {
        this.intervalMillis = intervalMillis;

        cancel();
        // A zero or negative interval is stored but nothing is posted, so the scheduler stays
        // stopped.
        if (intervalMillis > 0L) {
            handler.sendEmptyMessageDelayed(0, intervalMillis);
        }
    }

    public synchronized void startImmediately(long intervalMillis) {
        this.intervalMillis = intervalMillis;

        cancel();
        // Ticks right away; later ticks use getIntervalMillis, so startImmediately(0) repeats at
        // the default interval.
        handler.sendEmptyMessage(0);
    }

    // Schedules the next tick before notifying the listener
    @Override
    public synchronized boolean handleMessage(Message msg) {
        // Queuing the next tick before onTick lets a listener that calls stop or restart inside
        // onTick remove or replace it.
        handler.sendEmptyMessageDelayed(0, getIntervalMillis());
        notifyListener();
        return true;
    }

    public interface Listener {
        void onTick();
    }
}
