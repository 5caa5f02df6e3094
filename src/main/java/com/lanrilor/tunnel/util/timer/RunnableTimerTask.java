/*
 * Runs a wrapped Runnable as a java.util.TimerTask, skips it once cancel has been called, and
 * drops the reference on cancel.
 */
package com.lanrilor.tunnel.util.timer;

import java.util.TimerTask;

public class RunnableTimerTask extends TimerTask
{
    private volatile Runnable  runnable;
    private volatile boolean   cancelled;

    public RunnableTimerTask(Runnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public boolean cancel()
    {
        this.cancelled = true;

        this.runnable = null;

        return super.cancel();
    }

    @Override
    public void run()
    {
        // runnable is read before cancelled, and cancel sets the flag before nulling the field, so
        // a null reference is never run.
        Runnable task = this.runnable;
        if (!this.cancelled)
        {
            task.run();
        }
    }
}
