package com.lanrilor.sdk.context;

import android.content.Context;

import app.taskqueue.BackgroundTasks;

import com.lanrilor.bizlib.command.CommandConfig;
import com.lanrilor.login.scheduler.TaskScheduler;
import com.lanrilor.util.AppLogger;

/**
 * Helper for making calls to get commands on certain intervals.
 */
public class CommandsFetchHelper {

    private TaskScheduler fetcher;
    private Context context;

    /**
     * Constructs the helper.
     *
     * @param context the Context
     */
    public CommandsFetchHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Triggers the fetch of commands on the given interval.
     *
     * @param milliseconds the fetch interval
     */
    public void scheduleFetch(int milliseconds) {
        // Repeat calls reuse the same scheduler and pass it the new interval.
        if (fetcher == null) {
            fetcher = new TaskScheduler(fetchCallback);
        }

        AppLogger.debug("SDKCommandsFetchHelper" + "Commands fetch will be triggered every " + milliseconds + " milliseconds");
        fetcher.startImmediately(milliseconds);
    }

    private final TaskScheduler.Listener fetchCallback = new TaskScheduler.Listener() {

        private void fetch() {
            // Ticks do nothing unless the Application object implements CommandConfig.
            if (context instanceof CommandConfig) {
                CommandConfig config = (CommandConfig) context;
                Runnable t = config.getSendThread();
                // run executes the send thread's body on the background task thread rather than
                // starting a separate thread.
                t.run();
            }
        }

        @Override
        public void onTick() {
            BackgroundTasks.post(() -> fetch());
        }
    };
}
