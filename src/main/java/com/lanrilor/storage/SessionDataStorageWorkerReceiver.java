/*
 * Keeps a copy of the session data map in the extras of a pending broadcast alarm and hands it
 * back to SessionDataStorageService when the alarm fires. scheduleDataSave arms or cancels that
 * alarm, scheduleAlarm fires an existing one almost at once during a retrieval, and onReceive
 * restores the map and then re-arms the alarm with it.
 */
package com.lanrilor.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.lanrilor.util.AppLogger;

public class SessionDataStorageWorkerReceiver extends BroadcastReceiver
{
    private Context context = null;

    public SessionDataStorageWorkerReceiver()
    {
    }

    private static Intent createIntent(final Context context, final Bundle data)
    {
        final Intent intent = new Intent("com.lanrilor.storage.intent.action.ALARM_SESSION_DATA").setComponent(getComponent(context));
        intent.putExtra("data", data);
        return intent;
    }

    static PendingIntent getExistingAlarm(final Context context)
    {
        // PendingIntent lookup matches the action and component but not the extras, so the
        // snapshot passed here does not affect which alarm is found. FLAG_NO_CREATE gives null
        // when no alarm exists.
        return PendingIntent.getBroadcast(context, 0, createIntent(context, SessionDataStorageService.snapshotData()), PendingIntent.FLAG_NO_CREATE);
    }

    public static ComponentName getComponent(final Context context)
    {
        return new ComponentName(context.getApplicationContext(), SessionDataStorageWorkerReceiver.class);
    }

    public static boolean isAlarmScheduled(final Context context)
    {
        // The same matching rule applies, so null data still finds an alarm armed with any map.
        return PendingIntent.getBroadcast(context, 0, createIntent(context, null), PendingIntent.FLAG_NO_CREATE) != null;
    }

    private void handleAlarmData(final Intent intent)
    {
        AppLogger.debugWithTag("SessionDataStorageWorkerReceiver", "onAlarmSessionData");
        final Bundle data = intent.getParcelableExtra("data");
        SessionDataStorageService.finishDataRetrieval(data);
        // Re-arms with the same map, so while the map is non-empty the alarm fires again 50
        // seconds after each delivery.
        scheduleDataSave(context.getApplicationContext(), data);
    }

    static void scheduleAlarm(final Context context, final PendingIntent alarmIntent)
    {
        // Marks the store as retrieving before the alarm is set, so gets and puts that arrive
        // before the broadcast wait for it. The alarm fires 1 ms of elapsed realtime later.
        SessionDataStorageService.beginDataRetrieval();
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1L, alarmIntent);
    }

    static void scheduleDataSave(final Context context, final Bundle data)
    {
        final AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching alarm, so the alarm
        // carries this latest map.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, createIntent(context, data), PendingIntent.FLAG_UPDATE_CURRENT);
        // An empty map cancels both the alarm and the PendingIntent, and isAlarmScheduled then
        // returns false.
        if(data.size() > 0)
        {
            manager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 50000L, alarmIntent);
        }
        else
        {
            if(alarmIntent != null)
            {
                manager.cancel(alarmIntent);
                alarmIntent.cancel();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        this.context = context;
        if(intent == null)
        {
            return;
        }
        this.context = context;
        final String action = intent.getAction();
        if("com.lanrilor.storage.intent.action.ALARM_SESSION_DATA".equals(action))
        {
            handleAlarmData(intent);
        }
    }
}
