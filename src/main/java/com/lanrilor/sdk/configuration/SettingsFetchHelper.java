/*
 * Fetches SDK settings and app settings through a TaskRunner, once on request or on a schedule.
 * Results come back through deliver, which picks a handler by action string. The handler updates
 * the matching configuration from the context holder on success, then posts the waiting listeners
 * to the main thread. Listeners wait in two concurrent maps and are removed as they are notified,
 * so each registration hears one result. A fetchInProgress flag, checked under syncLock, stops a
 * second SDK fetch from being queued before the first result is handled.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.core.task.ResultListener;
import com.lanrilor.core.task.TaskResult;
import com.lanrilor.core.task.TaskRunner;
import com.lanrilor.log.eventreporting.EventReporter;
import com.lanrilor.login.scheduler.TaskScheduler;
import com.lanrilor.login.tasks.AppSettingsFetchTask;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkSettingsListener;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.util.AppLogger;
import com.lanrilor.vidm.VidmSettingsHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible for fetching the Settings from SDK API.
 */
public class SettingsFetchHelper implements ResultListener {

    /**
     * Holds the application context taken in the constructor, not the caller's context.
     */
    private Context context;
    /**
     * Its listener is this helper, so every finished task reaches deliver.
     */
    private final TaskRunner taskManager = new TaskRunner();
    private TaskScheduler scheduler;
    /**
     * Each map is used as a concurrent set: the key is the listener and the value is always
     * listenerMarker.
     */
    private final ConcurrentHashMap<SdkSettingsListener, Object> sdkListeners = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<SdkSettingsListener, Object> appListeners = new ConcurrentHashMap<>();
    private final Object syncLock = new Object();
    private final Object listenerMarker = new Object();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true when an SDK fetch is queued and set back to false when its result is handled;
     * while it is true, fetchSdkSettings only registers the listener.
     */
    private boolean fetchInProgress = false;

    public SettingsFetchHelper(Context context) {
        this.context = context.getApplicationContext();
        taskManager.setListener(this);
    }

    /**
     * On each tick, queues an SDK fetch with no listener, starts an app settings fetch, checks
     * VIDM or work hour access, then logs and flushes events.
     */
    private final TaskScheduler.Listener fetchCallback = new TaskScheduler.Listener() {
        @Override
        public void onTick() {
            fetchSdkSettings(context, null);
            fetchAppSettingsFromApp();
            checkVidmAccess();
            logFetchStart();
        }
    };

    /**
     * App settings are fetched only when the application context implements ConfigSource and gives
     * a non-empty server URL; that URL is passed as the config type.
     */
    private void fetchAppSettingsFromApp() throws SDKContextException {
        if (context.getApplicationContext() instanceof ConfigSource) {
            String configUrl = ((ConfigSource) context.getApplicationContext()).getServerUrl();
            String groupId = ((ConfigSource) context.getApplicationContext()).getGroupId();
            if (!TextUtils.isEmpty(configUrl)) {
                fetchConfigType(null, configUrl, groupId);
                return;
            }
        }
        AppLogger.debugWithTag("SDKFetchSettingsHelper: ", " Application Setting does not support by application");
    }

    private void checkVidmAccess() {
        // Fetches VIDM settings only when the config flags turn on conditional access or work hour
        // access.
        if (requiresVidmOrWorkHour()) {
            (new VidmSettingsHandler(context)).fetchVidmSettings(new SDKDataModelImpl());
        }
    }


    @Override
    public void deliver(String action, TaskResult result) {
        // An action that matches neither fetch is ignored.
        switch (action) {
            case "com.lanrilor.core.login.ACTION_FETCH_APP_SETTINGS":
                handleAppSettingsResult(result);
                break;
            case "com.lanrilor.core.login.ACTION_FETCH_SDK_SETTINGS":
                handleSdkSettingsResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * On failure the app settings are left unchanged, but listeners are still notified through
     * onTaskResult.
     */
    private void handleAppSettingsResult(TaskResult result) {
        SettingsWriter infoHandler = SdkContextHolder.getInstance().getAppSettings();
        if (result.isSuccess()) {
            String response = result.getPayload().toString();
            AppLogger.debugWithTag("SDKFetchSettingsHelper: ", "fetch App settings changed notifying and updating");
            infoHandler.updateSettings(response);
        } else {
            AppLogger.errorWithTag("SDKFetchSettingsHelper: ", "fetch App settings fail.");
        }
        // The key set is copied now, so a listener added after this point waits for a later
        // result.
        postListenerNotification(new HashSet<>(appListeners.keySet()), result, infoHandler, false);
    }

    private void handleSdkSettingsResult(TaskResult result) {
        AppLogger.debug("SDKFetchSettingsHelper: fetch SDK settings completed");
        // Cleared before the listeners are notified, so a listener that calls fetchSdkSettings
        // again starts a new fetch.
        fetchInProgress = false;
        TypedSettingsAccess settingsAccess = SdkContextHolder.getInstance().getSdkConfiguration();
        if (result.isSuccess()) {
            String response = result.getPayload().toString();
            AppLogger.debug("SDKFetchSettingsHelper: fetch SDK settings changed notifying and updating sdkConfiguration");
            settingsAccess.updateSettings(response);
        } else {
            AppLogger.error("SDKFetchSettingsHelper: fetch SDK settings fail.");
        }
        postListenerNotification(new HashSet<>(sdkListeners.keySet()), result, settingsAccess, true);
    }

    private boolean requiresVidmOrWorkHour() {
        // A context that does not implement ConfigSource has no flags, so neither access applies.
        if (!(context instanceof ConfigSource)) {
            return false;
        }
        // Null flags, or both flags missing, give false.
        ConfigFlags configFlags = ((ConfigSource) context).getFlags();
        return configFlags != null && (
                (configFlags.getBooleanOrDefault("vidmConditionalAccess", false)
                        || (configFlags.getBooleanOrDefault("workHourAccessEnabled", false))));
    }

    private void notifyListeners(Set listeners, TaskResult result, ExtendedConfiguration settingsAccess, boolean isSdkSettingListener) {
        // Each listener is removed before its callback runs, so it hears at most one result per
        // registration.
        for (SdkSettingsListener sdkSettingsListener :  (Set<SdkSettingsListener>) listeners) {
            // Remove each listener from the map it was registered in before notifying it.
            if (isSdkSettingListener) {
                // Removing the listener here makes it one-shot; it must register again to hear the
                // next result.
                sdkListeners.remove(sdkSettingsListener);
            } else {
                appListeners.remove(sdkSettingsListener);
            }
            if (result.isSuccess()) {
                AppLogger.debugWithTag("SDKFetchSettingsHelper: ", "listener success notify");
                // Success passes the updated configuration; failure passes the raw TaskResult.
                sdkSettingsListener.onConfiguration(settingsAccess);
            } else {
                sdkSettingsListener.onTaskResult(result);
            }
        }
    }

    private void postListenerNotification(Set<SdkSettingsListener> listeners, TaskResult result,
                                          ExtendedConfiguration settingsAccess, boolean isSdkSettingListener) {
        // Posting to the main looper runs listener callbacks on the main thread, whichever thread
        // delivered the result.
        mainHandler.post(() -> notifyListeners(listeners, result, settingsAccess, isSdkSettingListener));
    }

    /**
     * Logs the start of a scheduled settings fetch and reports events if the event reporter is initialized.
     */
    private void logFetchStart() {
        AppLogger.verboseWithTag("SDKFetchSettingsHelper: ", "SITHFetching SDK and app settings");
        // Events are flushed only when a delegate is set.
        if (EventReporter.isDelegateSet()) {
            EventReporter.flush();
        }
    }

    /**
     * Fetches the app settings for the given config type and registers the listener for the result.
     * Starts the {@link AppSettingsFetchTask} task
     */
    public void fetchConfigType(SdkSettingsListener listener, String configType, String groupId) throws SDKContextException {
        // A null or empty config type throws before any listener is registered.
        if (TextUtils.isEmpty(configType)) {
            throw new SDKContextException(" configType must not be null");
        }

        // A listener that is already registered is not added twice.
        if (listener != null && appListeners.get(listener) == null) {
            // There could be multiple appListeners at the same time, so
            // each listener is used as its own HashMap key
            appListeners.put(listener, listenerMarker);
        }
        // Each call starts its own parallel task, with no in-progress guard, unlike the SDK fetch.
        taskManager.executeParallel(new AppSettingsFetchTask(context, configType, groupId, true));
    }

    /**
     * Registers the listener and starts fetching the SDK settings unless a fetch is already in progress.
     * <p>
     * Threadsafe - asynchronous call
     *
     * @param listener to be notified when the SDK settings fetch operation succeeds or fails
     */
    public void fetchSdkSettings(Context context, SdkSettingsListener listener) throws SDKContextException {
        String settings = null;
        // Example: if a second caller arrives while a fetch is running, its listener is added, the
        // method returns, and that listener is notified when the running fetch completes.
        synchronized (syncLock) {
            if (listener != null && sdkListeners.get(listener) == null) {
                // There could be multiple sdkListeners at the same time, so
                // each listener is used as its own HashMap key
                sdkListeners.put(listener, listenerMarker);
            }

            if (fetchInProgress) {
                return;
            }
            fetchInProgress = true;

            // The uid comes from the context passed in when it implements ConfigSource; otherwise
            // a fixed literal is used.
            if (context instanceof ConfigSource) {
                settings = ((ConfigSource)context).getUid();
            } else {
                settings = "21";
            }

            // The task is built with the helper's stored application context, not the parameter.
            this.taskManager.enqueue(new SdkSettingsTask(this.context.getApplicationContext(), true, settings));
        }
    }

    public void schedulePeriodicFetch(int period) {
        // The scheduler is created once; later calls reuse it with the new period.
        if (scheduler == null) {
            scheduler = new TaskScheduler(fetchCallback);
        }
        AppLogger.debugWithTag("SDKFetchSettingsHelper: ", "Fetch settings scheduler will be triggered every " + period + " milliseconds");
        // When no fetch time is stored, the default is now, so the elapsed time is about zero and
        // the start is delayed.
        long lastRetryTime = SdkContextHolder.getInstance().getSharedPreferences().getLong("sdk_settings_fetch_time", System.currentTimeMillis());
        long currentTime = System.currentTimeMillis() - lastRetryTime;
        // Example: with a period of 60000 and a last fetch 90000 ms ago, 90000 > 60000, so the
        // first fetch starts at once.
        if (currentTime > period) {
            scheduler.startImmediately(period);
        } else {
            scheduler.startDelayed(period);
        }
    }
}
