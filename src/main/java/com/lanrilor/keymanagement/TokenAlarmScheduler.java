/*
 * Arms one alarm that, after a year of device uptime, starts UnifiedPinService with a
 * TOKEN_AW_STORAGE intent carrying the given key bytes. A single lazily built instance keeps the
 * application context and AlarmManager, and it registers for SDK state actions when it is created.
 * The service answers that intent by calling scheduleAlarm with the same bytes, so each firing
 * arms the next one.
 */
package com.lanrilor.keymanagement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lanrilor.sdk.context.SDKAction;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.state.SDKActionListener;
import com.lanrilor.util.ArrayUtils;

import java.util.Map;

class TokenAlarmScheduler implements SDKActionListener
{
    private static TokenAlarmScheduler instance;
    private final Context appContext;
    private final AlarmManager alarmManager;

    /**
     * Targets UnifiedPinService explicitly and stores the key under alarm_manager_key, which
     * storeAlarmKey reads back.
     */
    private Intent buildAlarmIntent(byte[] alarmKeyBytes)
    {
        Intent serviceIntent;
        Intent alarmIntent = new Intent("com.lanrilor.intent.action.TOKEN_AW_STORAGE");
        serviceIntent = alarmIntent.setComponent(UnifiedPinService.getComponentName(this.appContext));
        return serviceIntent.putExtra("alarm_manager_key", alarmKeyBytes);
    }

    private TokenAlarmScheduler(Context appContext)
    {
        this.appContext = appContext.getApplicationContext();
        this.alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        SdkContextHolder.getSdkContext().getStateManager().registerListener(this);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance.
     */
    protected synchronized static TokenAlarmScheduler getInstance(Context appContext)
    {
        if (instance == null)
        {
            instance = new TokenAlarmScheduler(appContext);
        }
        return instance;
    }

    protected synchronized void scheduleAlarm(byte[] alarmKeyBytes)
    {
        if (ArrayUtils.isEmpty(alarmKeyBytes))
        {
            return;
        }

        Intent alarmIntent = buildAlarmIntent(alarmKeyBytes);

        // The alarm fires one year from now
        long yearMs = 1000L * 60 * 60 * 24 * 365;

        // The action, component and request code 0 stay the same, so every call reuses one
        // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new bytes. set() then replaces the
        // earlier alarm, so at most one is pending.
        PendingIntent alarmPendingIntent =
                PendingIntent.getService(appContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The deadline is now plus 31,536,000,000 ms. ELAPSED_REALTIME does not wake the device,
        // so delivery waits until it is next awake.
        this.alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + yearMs,
                              alarmPendingIntent);
        notifyAll();
    }

    @Override
    public void onAction(SDKAction action, Map<String, Object> appConfig)
    {
        switch (action)
        {
            case SDK_RESET:
                break;
        }
    }
}
