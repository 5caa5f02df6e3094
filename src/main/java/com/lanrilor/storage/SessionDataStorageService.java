/*
 * Keeps named session Bundles in one process-wide SessionDataStore and serves them through
 * GET_SESSION_DATA and SET_SESSION_DATA intents run as background work. A get replies through the
 * caller's Messenger with what set to 1, and DataHandler unpacks that reply on the caller's
 * looper. Every set re-arms SessionDataStorageWorkerReceiver's alarm with a snapshot of the whole
 * map. When a get finds the map empty, the receiver's pending alarm is fired early so its copy
 * refills the store, and reads and writes wait until that refill finishes.
 */
package com.lanrilor.storage;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lanrilor.sdk.AWJobIntentService;
import com.lanrilor.sdk.LanriLorSDKBaseIntentService;
import com.lanrilor.util.AppLogger;

import java.util.concurrent.TimeUnit;

public class SessionDataStorageService extends AWJobIntentService
{
    /**
     * Static, so all intents handled in this process share one map. The begin, snapshot and finish
     * helpers below expose it to the receiver.
     */
    private static final SessionDataStore dataStore = new SessionDataStore();

    static void beginDataRetrieval()
    {
        dataStore.beginRetrieval();
    }

    static Bundle snapshotData()
    {
        return dataStore.snapshot();
    }

    static void finishDataRetrieval(final Bundle data)
    {
        dataStore.finishRetrieval(data);
    }

    public static ComponentName getComponent(final Context context)
    {
        return new ComponentName(context.getApplicationContext(), SessionDataStorageService.class);
    }

    public static void requestData(final Context context, final String key, final DataHandler handler)
    {
        AppLogger.debugWithTag("SessionDataStorageService", "getData");
        final Intent intent = new Intent("com.lanrilor.storage.intent.action.GET_SESSION_DATA").setComponent(getComponent(context));
        intent.putExtra("messenger", new Messenger(handler));
        intent.putExtra("name", key);
        LanriLorSDKBaseIntentService.startBackgroundService(context, intent, SessionDataStorageService.class);
    }

    private void handleGetData(final Intent intent)
    {
        AppLogger.debugWithTag("SessionDataStorageService", "onGetData");
        final Messenger messenger = intent.getParcelableExtra("messenger");
        if(messenger != null)
        {
            if(!dataStore.hasData())
            {
                AppLogger.debugWithTag("SessionDataStorageService", "onGetData: data map is empty");
                // Only an alarm that already exists is fired. With no saved copy, the get goes
                // ahead against the empty map.
                final PendingIntent existingAlarm = SessionDataStorageWorkerReceiver.getExistingAlarm(this);
                if(existingAlarm != null)
                {
                    AppLogger.debugWithTag("SessionDataStorageService", "onGetData: retrieving data map from alarm manager");
                    SessionDataStorageWorkerReceiver.scheduleAlarm(this, existingAlarm);
                }
            }

            final String key = intent.getStringExtra("name");
            final Message message = new Message();
            message.what = 1;

            final Bundle result = new Bundle(1);
            Bundle data = null;
            try
            {
                // Waits up to 30 seconds for a retrieval started above. After a timeout the lookup
                // uses whatever the map then holds; on interruption data stays null and the reply
                // is still sent.
                data = dataStore.getNamedData(key, 30, TimeUnit.SECONDS);
            }
            catch(InterruptedException e)
            {
                AppLogger.errorWithTagAndThrowable("SessionDataStorageService", "could not send data back to messenger", e);
            }
            // With no data the reply carries an empty bundle, so the handler receives null for
            // both name and data.
            if(data != null)
            {
                result.putString("name", key);
                result.putParcelable("data", data);
            }

            message.setData(result);

            try
            {
                messenger.send(message);
            }
            catch(RemoteException e)
            {
                AppLogger.errorWithTagAndThrowable("SessionDataStorageService", "could not send data back to messenger", e);
            }
        }
    }

    private void handleSetData(final Intent intent)
    {
        AppLogger.debugWithTag("SessionDataStorageService", "onSetData");
        final Bundle data = intent.getParcelableExtra("data");
        final String key = intent.getStringExtra("name");
        try
        {
            // A missing data extra gives null, which removes the key. Waits up to 10 seconds for a
            // running retrieval before writing.
            dataStore.putData(key, data, 10, TimeUnit.SECONDS);
        }
        catch(InterruptedException e)
        {
            AppLogger.errorWithTagAndThrowable("SessionDataStorageService", "onSetData: could not set data " + key, e);
        }
        // Re-arms the save alarm with a snapshot of the whole map, including this change.
        scheduleSave();
    }

    private void scheduleSave()
    {
        SessionDataStorageWorkerReceiver.scheduleDataSave(this, snapshotData());
    }

    public static void setData(final Context context, final String key, final Bundle data)
    {
        AppLogger.debugWithTag("SessionDataStorageService", "setData");
        final Intent intent = new Intent("com.lanrilor.storage.intent.action.SET_SESSION_DATA").setComponent(getComponent(context));
        intent.putExtra("data", data);
        intent.putExtra("name", key);
        LanriLorSDKBaseIntentService.startBackgroundService(context, intent, SessionDataStorageService.class);
    }

    @Override
    protected void handleIntent(final Intent intent)
    {
        // A null intent, or any other action, is ignored.
        if(intent == null)
        {
            return;
        }

        final String action = intent.getAction();
        if("com.lanrilor.storage.intent.action.GET_SESSION_DATA".equals(action))
        {
            handleGetData(intent);
        }
        else if("com.lanrilor.storage.intent.action.SET_SESSION_DATA".equals(action))
        {
            handleSetData(intent);
        }
    }

    public static class DataHandler extends Handler
    {
        public DataHandler(final Looper looper)
        {
            super(looper);
        }

        // Meant to be overridden by subclasses that receive the data.
        protected void onDataReceived(final String key, final Bundle data)
        {
            throw null;
        }

        @Override
        public void handleMessage(final Message message)
        {
            // 1 is the what value that handleGetData sets, and other messages are ignored. This
            // runs on the looper given to the constructor.
            if(message.what == 1)
            {
                AppLogger.debugWithTag("SessionDataStorageService", "get data message received");
                final Bundle data = message.getData();
                onDataReceived(data.getString("name"), data.getParcelable("data"));
            }
        }
    }
}
