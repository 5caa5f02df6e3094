/*
 * Schedules one-shot wakeup alarms whose delays come from ExponentialBackOff, so each retry waits
 * longer than the last until a total time budget runs out. start or startWithBackOff builds a
 * fresh backoff, cancels any earlier alarm and schedules the first one. When the alarm's broadcast
 * arrives, the private receiver calls the callback's onAlarm, and the caller must call restart to
 * schedule the next, longer delay. restart fails once nextBackOff reports that the elapsed budget
 * is spent. stop cancels the alarm, unregisters the receiver and reports USER_STOPPED. Public
 * methods lock on the instance, and the private helpers take the same lock again reentrantly.
 */
package com.lanrilor.tunnel.util.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.io.IOException;

/**
 * Implements an exponential backoff retry timer. Setting various config values
 * weights the timer. This timer follows an exponential backoff retry mechanism.
 */

public class ExponentialBackOffTimer implements RetryTimer
{
    //
    // Static vars
    //
    private static int instanceCounter = 1;

    //
    // Instance vars
    //
    private final String actionName = "com.lanrilor.vpnclient.timer.RETRY_TIMER_ACTION" + instanceCounter++;

    /**
     * The delay in seconds before the first retry, replaced by the interval passed to start or
     * startWithBackOff and turned into milliseconds for the backoff.
     */
    private int initialIntervalSeconds = 30; // Default is 30 seconds
    /**
     * The cap on a single delay. The backoff asserts that this cap is at least the initial
     * interval, so with this default a start interval above 45 seconds fails that check.
     */
    private int maxIntervalSeconds = 45;  // 45 seconds max
    /**
     * Once more than 300000 ms have passed since the backoff was built, nextBackOff returns -1 and
     * no further alarm is scheduled.
     */
    private int maxElapsedSeconds = 5 * 60;  // total of 5 minutes

    /**
     * This is rebuilt on each configure, which also restarts its elapsed-time clock, and it stays
     * null until the first start.
     */
    private ExponentialBackOff backOff = null;
    private IRetryTimerTask callback = null;
    private Object callbackData = null;
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;
    private Context context = BaseSdkApplication.getAppContext();
    private BackOffReceiver receiver = new BackOffReceiver(this);
    /**
     * Set only after configure schedules the first alarm and cleared by stop; restart refuses to
     * run while it is false.
     */
    private boolean initialized = false;
    /**
     * Cleared only by stopAlarm, so it stays true after the one-shot alarm has fired.
     */
    private boolean started = false;

    private static class BackOffReceiver extends BroadcastReceiver
    {
        private ExponentialBackOffTimer owner = null;
        private boolean registered = false;

        public BackOffReceiver(ExponentialBackOffTimer timer)
        {
            GeneralUtil.assertTrue(timer != null);
            owner = timer;
        }

        public void register()
        {
            if (!registered)
            {
                IntentFilter filter = new IntentFilter();
                // The action ends with the per-instance counter, so each timer hears only its own
                // alarm.
                filter.addAction(owner.actionName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                {
                    // From Android 13 a receiver registered at runtime must declare whether it is
                    // exported, and NOT_EXPORTED keeps out broadcasts from other apps.
                    owner.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    owner.context.registerReceiver(this, filter);
                }
                registered = true;
            }
            else
            {
                VpnLogger.error("EBORT-Receiver: Rxer already registered.");
            }
        }

        public void unregister()
        {
            if (registered)
            {
                owner.context.unregisterReceiver(this);
                registered = false;
            }
        }


        @Override
        public void onReceive(Context c, Intent i)
        {
            VpnLogger.debug("EBORT-Receiver: Got an intent: " + i);
            if (i.getAction().equalsIgnoreCase(this.owner.actionName))
            {
                VpnLogger.debug("EBORT-Receiver: Calling the callback");
                // The alarm is one-shot and the receiver stays registered after it fires, so
                // nothing more happens until restart schedules another alarm.
                owner.callback.onAlarm(owner.callbackData, IRetryTimerTask.TimerKind.EXPONENTIAL_BACK_OFF);
            }
        }
    }

    public ExponentialBackOffTimer()
    {
        VpnLogger.debug("EBORT: Constructor.");
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every instance uses request code 0, but the intents differ by action, so each instance
        // gets its own PendingIntent and cancel removes only its own alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionName), 0);
        VpnLogger.debug("EBORT: intervalBtwRetry: " + initialIntervalSeconds);
    }

    private int configure(IRetryTimerTask callback, Object callbackData, int intervalSeconds)
    {
        GeneralUtil.assertTrue(null != callback);
        GeneralUtil.assertTrue(intervalSeconds > 0);

        this.callback = callback;
        this.callbackData = callbackData;
        this.initialIntervalSeconds = intervalSeconds;

        // Only the interval, cap and budget are set here, and randomization 0.5 and multiplier 1.5
        // come from the builder defaults. For a 30-second start, the first delay is drawn from
        // 15000 to 45000 ms; since 30000 >= 45000 / 1.5, the interval then jumps to the 45000 cap,
        // and later delays fall between 22500 and 67500 ms.
        ExponentialBackOff.Builder builder = new ExponentialBackOff.Builder();
        builder.setInitialIntervalMillis(initialIntervalSeconds * 1000);
        builder.setMaxIntervalMillis(maxIntervalSeconds * 1000);
        builder.setMaxElapsedMillis(maxElapsedSeconds * (1000));
        backOff = builder.build();

        // This silently cancels any earlier alarm and unregisters the receiver, so startAlarm
        // registers afresh instead of hitting the already-registered branch.
        stopAlarm(false, IRetryTimerTask.TimerStopCodes.UNKNOWN);
        if (!startAlarm(true))
        {
            return -1;
        }

        // This is not reached when the first delay cannot be scheduled, so configure returns -1
        // and initialized keeps its earlier value.
        initialized = true;
        return 0;
    }

    private boolean startAlarm(boolean callbackOnStarted)
    {
        VpnLogger.debug("EBORT: Starting the timer. callCallback: " + callbackOnStarted);
        synchronized (this)
        {
            try
            {
                // Each call uses up one backoff step, so every restart waits about 1.5 times
                // longer than the one before, up to the cap.
                long intervalMillis = backOff.nextBackOff();
                VpnLogger.debug("EBORT: Starting the timer with millis: " + intervalMillis);
                if (-1L == intervalMillis)
                {
                    VpnLogger.debug("EBORT: Max elapsed MS expired: can't start timer");
                    return false;
                }
                // The receiver is registered before the alarm is set, so the broadcast always has
                // a listener.
                receiver.register();
                // ELAPSED_REALTIME_WAKEUP counts from boot, including deep sleep, and wakes the
                // device when the delay ends.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
                started = true;
                if (callbackOnStarted)
                {
                    this.callback.onStarted();
                }
                return true;
            }
            catch(IOException ex)
            {
                VpnLogger.errorWithException("EBORT: Got an exception while trying to start the alarm. Exc: " + ex, ex);
                return false;
            }
        }
    }

    private void stopAlarm(boolean callbackOnStopped, IRetryTimerTask.TimerStopCodes code)
    {
        VpnLogger.debug("EBORT: Stopping the timer. callCallback: " + callbackOnStopped + ", code: " + code);
        synchronized (this)
        {
            started = false;
            alarmManager.cancel(pendingIntent);
            // callback is null when stop runs before any start.
            if (callbackOnStopped && null != callback)
            {
                callback.onStopped(code);
            }

            receiver.unregister();
        }
    }

    @Override
    public boolean isStarted() {
        VpnLogger.debug("EBORT: Is timer started: " + started);
        return started;
    }

    @Override
    public int start(IRetryTimerTask callback, Object data, int intervalSeconds)
    {
        synchronized (this)
        {
            return configure(callback, data, intervalSeconds);
        }
    }

    @Override
    public int restart() {
        synchronized (this)
        {
            if (false == initialized)
            {
                VpnLogger.error("EBORT: Timer is not initialized");
                return -1;
            }
            // This reuses the existing backoff, whose elapsed clock keeps running from the last
            // start, so restart returns -1 once the budget is spent.
            if (!startAlarm(true))
            {
                return -1;
            }

            return 0;
        }
    }

    /**
     * This uses >= while nextBackOff uses >, so at exactly the budget it reports expired even
     * though one more delay could still be drawn. It needs backOff, which exists only after a
     * start.
     */
    public boolean isExpired()
    {
        return backOff.elapsedMillis() >= backOff.getMaxElapsedMillis();
    }

    /**
     * The cap and budget are kept in fields, so later calls to start reuse them, and the callback
     * data is null.
     */
    public int startWithBackOff(IRetryTimerTask callback,
                                       int initialRetryIntervalSeconds,
                                       int maxIntervalSeconds,
                                       int maxElapsedSeconds)
    {
        synchronized (this)
        {
            this.maxIntervalSeconds = maxIntervalSeconds;
            this.maxElapsedSeconds = maxElapsedSeconds;

            return configure(callback, null, initialRetryIntervalSeconds);
        }
    }

    @Override
    public int stop()
    {
        synchronized (this)
        {
            VpnLogger.debug("EBORT: Stopping the timer.");
            // Cleared before stopAlarm, so restart returns -1 until the timer is started again.
            initialized = false;
            stopAlarm(true, IRetryTimerTask.TimerStopCodes.USER_STOPPED);
            return 0;
        }
    }

}
