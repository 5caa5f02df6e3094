/*
 * Schedules a one-shot wakeup alarm after a fixed interval, in one of three scheduling modes, and
 * delivers it to the callback's onAlarm tagged with the TimerKind given to the constructor.
 * initialize, or start with a 1000 ms window, stores the settings, cancels any earlier alarm and
 * schedules a new one. restart schedules the same interval again, and stop cancels the alarm and
 * reports USER_STOPPED. Unlike the backoff timer, the delay never grows and there is no time
 * budget, so restart keeps succeeding while the timer is initialized. Public methods lock on the
 * instance, and the private helpers take the same lock again reentrantly.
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

/**
 * This is a retry/interval timer. All the operations this class are non-blocking. Every configuration
 * passed to the timer, starts the timer and invoke the callback method.
 */
public class WakeupTimer implements RetryTimer
{
    //
    // Static vars
    //
    private static int instanceCounter = 1;

    //
    // Instance vars
    //
    private final String actionName = "com.lanrilor.vpnclient.timer.WAKEUP_RETRY_TIMER_ACTION" + instanceCounter++;

    /**
     * The fixed delay for every alarm, multiplied by 1000 when scheduling.
     */
    private int retryIntervalSeconds = 60; // Default is 1 min
    /**
     * The width in milliseconds of the delivery window, read only in WINDOW_LENGTH mode.
     */
    private int windowLength = 1000;
    private IRetryTimerTask callback = null;
    private Object callbackData = null;
    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;
    private Context context = BaseSdkApplication.getAppContext();
    /**
     * Created in the constructor because it needs the kind, which stays fixed for the life of the
     * timer.
     */
    private WakeupReceiver receiver = null;
    private TimerType timerType = TimerType.WINDOW_LENGTH;
    /**
     * Cleared only by stopAlarm, so it stays true after the one-shot alarm has fired.
     */
    private boolean started = false;
    /**
     * Set by initialize and cleared by stop; restart refuses to run while it is false.
     */
    private boolean initialized = false;

    /**
     * Listens only for this timer's action and forwards each matching broadcast, with its fixed
     * kind, to the owner's callback.
     */
    private static class WakeupReceiver extends BroadcastReceiver
    {
        private WakeupTimer owner = null;
        private IRetryTimerTask.TimerKind kind = IRetryTimerTask.TimerKind.INVALID;
        private boolean registered = false;

        public WakeupReceiver(WakeupTimer timer, IRetryTimerTask.TimerKind kind)
        {
            GeneralUtil.assertTrue(timer != null);
            this.kind = kind;
            owner = timer;
        }

        public void register()
        {
            if (!registered)
            {
                IntentFilter filter = new IntentFilter();
                // The per-instance suffix on the action keeps timers from receiving each other's
                // alarms.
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
                VpnLogger.error("WakeupTimer-Receiver: Rxer already registered.");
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
            VpnLogger.debug("WakeupTimer-Receiver: Got an intent: " + i);
            if (i.getAction().equalsIgnoreCase(this.owner.actionName))
            {
                VpnLogger.debug("WakeupTimer-Receiver: Calling the callback");
                // The receiver stays registered after the alarm fires, and another alarm needs
                // restart or initialize.
                owner.callback.onAlarm(owner.callbackData, kind);
            }
        }
    }

    public enum TimerType
    {
        // OS wakes this only after its optimized, sometimes might get called after a lot of time
        SYSTEM_OPTIMIZED,
        // OS wakes this after the specified window length and ensure to fire in that window.
        WINDOW_LENGTH,
        // OS tries to wake at this time, might delay by a few milli secs.
        EXACT
    }


    public WakeupTimer(IRetryTimerTask.TimerKind kind)
    {
        VpnLogger.debug("WakeupTimer: Constructor.");
        receiver = new WakeupReceiver(this, kind);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Android 12 and later require a PendingIntent to declare whether it is mutable. All
        // instances share request code 0, but their distinct actions keep the PendingIntents
        // apart.
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionName), PendingIntent.FLAG_IMMUTABLE);
        VpnLogger.debug("WakeupTimer: intervalBtwRetry: " + retryIntervalSeconds);
    }

    /**
     * startNewTimer only decides whether onStarted is called, since the alarm is scheduled either
     * way, and the method returns true unless an exception escapes.
     */
    private boolean startAlarm(boolean startNewTimer)
    {
        VpnLogger.debug("WakeupTimer: Starting the timer. callCallback: " + startNewTimer);
        synchronized (this)
        {
            try
            {
                VpnLogger.debug("WakeupTimer: Starting the timer in sec: " + retryIntervalSeconds);
                // The receiver is registered before scheduling, so the broadcast has a listener.
                receiver.register();

                switch(timerType)
                {
                    case SYSTEM_OPTIMIZED:
                        // This alarm is inexact: the system may batch and defer it, so it can fire
                        // well after the interval.
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + (retryIntervalSeconds * 1000), pendingIntent);
                        break;
                    case WINDOW_LENGTH:
                        // With 60 seconds and the default 1000 ms window, the alarm fires between
                        // 60000 and 61000 ms from now.
                        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + (retryIntervalSeconds * 1000), windowLength, pendingIntent);
                        break;
                    case EXACT:
                        // This fires as close to the requested time as the system allows.
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + (retryIntervalSeconds * 1000), pendingIntent);
                        break;

                }
                started = true;

                if (startNewTimer)
                {
                    this.callback.onStarted();
                }
            }
            finally
            {
                // There is no catch block, so this line is logged even when an exception from
                // register or scheduling then propagates.
                VpnLogger.debug("WakeupTimer: Timer Started, Type: " + timerType);
            }

            return true;
        }
    }

    private void stopAlarm(boolean callbackOnStopped, IRetryTimerTask.TimerStopCodes code)
    {
        VpnLogger.debug("WakeupTimer: Stopping the timer. callCallback: " + callbackOnStopped + ", code: " + code);
        synchronized (this)
        {
            started = false;
            // The cancel goes through the same PendingIntent, which matches only this instance's
            // action.
            alarmManager.cancel(pendingIntent);
            if (callbackOnStopped && null != callback)
            {
                callback.onStopped(code);
            }

            // The receiver is unregistered last, so the next register call registers it afresh.
            receiver.unregister();
        }
    }

    @Override
    public boolean isStarted() {
        VpnLogger.debug("Wakeuptimer: Is timer started: " + started);
        return started;
    }

    @Override
    public int start(IRetryTimerTask callback, Object data, int intervalSeconds)
    {
        // start always uses WINDOW_LENGTH with a 1000 ms window, so it also resets a timer that
        // was set up with another type.
        return initialize(callback, data, intervalSeconds, TimerType.WINDOW_LENGTH, 1000);
    }

    @Override
    public int restart() {
        synchronized (this)
        {
            if (false == initialized)
            {
                VpnLogger.error("WakeupTimer: Timer is not initialized");
                return -1;
            }
            // restart returns 0 whenever the timer is initialized, because startAlarm either
            // returns true or throws.
            startAlarm(true);
            return 0;
        }
    }

    /**
     * Only WINDOW_LENGTH checks windowLength; the other modes store it but never read it.
     */
    public int initialize(IRetryTimerTask callback, Object callbackData, int intervalSeconds, TimerType timerType, int windowLength)
    {
        synchronized (this)
        {
            GeneralUtil.assertTrue(null != callback);
            GeneralUtil.assertTrue(intervalSeconds > 0);
            if (timerType == TimerType.WINDOW_LENGTH)
            {
                GeneralUtil.assertTrue(windowLength > 0);
            }

            this.callback = callback;
            this.callbackData = callbackData;
            this.retryIntervalSeconds = intervalSeconds;
            this.timerType = timerType;
            this.windowLength = windowLength;

            // Cancel previous alarm and restart a new one
            stopAlarm(false, IRetryTimerTask.TimerStopCodes.UNKNOWN);
            // This also calls onStarted. If it throws, initialized is left unchanged and the
            // exception propagates.
            startAlarm(true); // callCallback=true;

            initialized = true;
            return 0;
        }
    }


    @Override
    public int stop()
    {
        synchronized (this)
        {
            VpnLogger.debug("WakeupTimer: Stopping the timer.");
            // Cleared first so restart() returns -1 until the timer is initialized again.
            initialized = false;
            // The callback is told USER_STOPPED, unlike the silent stop inside initialize.
            stopAlarm(true, IRetryTimerTask.TimerStopCodes.USER_STOPPED);
            return 0;
        }
    }
}
