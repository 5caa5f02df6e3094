package com.lanrilor.sdk.appmonitor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Posts an action while suppressing frequently occurring events.
 */
class Debouncer {

    /**
     * Any single Timer serves; the task runs on that timer's background thread.
     */
    private final Timer timer;
    private final Runnable action;
    /**
     * Starts as an unscheduled task, so the first cancel in schedule is harmless.
     */
    private DebounceTask pendingTask;

    Debouncer(Timer timer, Runnable action) {
        this.timer = timer;
        this.action = action;
        this.pendingTask = new DebounceTask();
    }

    /**
     * Schedules an action to run.
     */
    void schedule() {
        // Cancelling the previous task restarts the 500 ms window. For example, calls at 0, 300
        // and 600 ms give one run near 1100 ms.
        pendingTask.cancel();
        pendingTask = new DebounceTask();
        timer.schedule(pendingTask, 500);
    }

    /**
     * Runs an action after certain delay after it was scheduled.
     */
    private class DebounceTask extends TimerTask {

        /**
         * The flag is kept as well as TimerTask.cancel, so a task that the timer has already
         * dequeued still skips the action.
         */
        private boolean cancelled;

        @Override
        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            if (!cancelled) action.run();
        }
    }
}
