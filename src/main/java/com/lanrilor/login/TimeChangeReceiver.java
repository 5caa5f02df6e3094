/*
 * Responds to a manual system time change by estimating the device boot time from the wall clock
 * and comparing it with a stored value. A large jump locks the login session off the main thread.
 * Other broadcasts and a null intent are ignored.
 */
package com.lanrilor.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;

import app.taskqueue.DefaultTasks;

/**
 * <p>
 * TimeChangeReceiver is a {@link BroadcastReceiver} implementation that handles a manual change of the system time.
 * If the boot time moved by more than the allowed delta, the user session is locked.
 * </p>
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent != null ? intent.getAction() : "";
        if (!Intent.ACTION_TIME_CHANGED.equals(action)) {
            return;
        }

        AppLogger.warnWithTag("TimeChangeReceiver", "Time has been changed manually by user, lock the authentication.");
        long realTime = getBootTimeMillis();

        SDKContext sdkContext = SdkContextHolder.getInstance();
        if (sdkContext.getAppContext() == null) {
            sdkContext.initialize(context.getApplicationContext());
        }
        SharedPreferences sharedPreferences = sdkContext.getSettingsPreferences();
        // Zero, the default, means no value was stored, and it also disables the lock check below.
        long initialRealTime = sharedPreferences.getLong("delta_between_realtime_elapsedtime", 0);

        // Store the new boot time only when it moved slightly from the saved one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            long bootTimeDiff = realTime - initialRealTime;
            AppLogger.infoWithTag("TimeChangeReceiver", "Updating timestamp for boot time. Boot time delta: " + Math.abs(bootTimeDiff));
            // On M and later, shifts under 15000 ms are saved under BootTime. For example, a 5000
            // ms shift is stored and does not lock, 12000 ms is stored and locks, and 60000 ms
            // only locks.
            if (Math.abs(bootTimeDiff) < 15000) {
                sharedPreferences.edit().putLong("BootTime", realTime).apply();
            }
        }

        if (initialRealTime != 0 && Math.abs(realTime - initialRealTime) > 10000L) {

            AppLogger.info("Time change detected. Locking user session");

            // goAsync keeps the broadcast alive past onReceive until finish runs after the lock
            // attempt. finish also runs when lockSession throws an Exception.
            PendingResult result = goAsync();
            DefaultTasks.post(() -> {
                try {
                    LoginSessionManager manager = LoginSessionManager.getInstance(context.getApplicationContext());
                    manager.lockSession();
                } catch (Exception e) {
                    AppLogger.errorWithTagAndThrowable("TimeChangeReceiver", "Lock Session failed.", e);
                }
                result.finish();
            });
        }

    }

    public long getBootTimeMillis() {
        // Wall clock minus time since boot. Moving the clock forward one minute moves this result
        // 60000 ms later, while elapsedRealtime is unaffected.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return bootTime;
    }
}
