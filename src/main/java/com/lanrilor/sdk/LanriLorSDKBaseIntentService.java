package com.lanrilor.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.os.UserManagerCompat;

import com.lanrilor.log.SDKLogManager;
import com.lanrilor.sdk.logging.Logger2;
import com.lanrilor.sdk.profile.ProfileConfig;
import com.lanrilor.sdk.profile.ProfileCounters;
import com.lanrilor.sdk.profile.ProfileState;
import com.lanrilor.sdk.version.SdkResources;
import com.lanrilor.sdk.resources.SdkStrings;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ReportAdapterUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for the SDK intent services.<br>
 * Receives {@link Intent} based callbacks from the {@link SDKManager} and the Anchor App and dispatches
 * them, by message type, to the callback methods of this class.
 */
public abstract class LanriLorSDKBaseIntentService extends AWJobIntentService {
    private static final String TAG = "AWSDKIntentService";

    protected LanriLorSDKBaseIntentService() {
    }

    /**
     * Receive the application profile.
     *
     * @param context       application context
     * @param profileName   the profile id sent with the intent
     * @param profileConfig the application profile read from the {@link SDKManager}
     */
    protected abstract void onApplicationProfile(Context context, String profileName, ProfileConfig profileConfig);

    /**
     * Receive the application configuration. Use this method to get the application configuration.
     *
     * @param bundle should send application configuration
     */
    protected abstract void onAppConfigurationReceived(Bundle bundle);

    /**
     * Clear the data for this application. Called when a clear application data request is accepted.
     * @param context application context
     * @param clearAppRequestCode send clear application request code
     */
    protected abstract void onClearApplicationData(Context context, ClearReasonCode clearAppRequestCode);

    /**
     * @param context application context
     * @param anchorAppStatus {@link ProfileCounters} related to anchor app.
     */

    protected abstract void onAnchorAppStatusChanged(Context context, ProfileCounters anchorAppStatus);

    /**
     *
     * @param context application context
     * @param status true if anchor app to upgrade else false.
     */
    protected abstract void onAnchorAppUpgraded(Context context, boolean status);

    /**
     * this will be called when an enrollment is completed successfully.
     * @param context Context
     * @param broadcastFrom value of the "broadcast_from" extra of the intent.
     */
    protected void onEnrollmentComplete(Context context, String broadcastFrom){
    }

    /**
     * This will be called when an OG update status message is received.
     * @param context Context
     */
    protected void onOgUpdateStatus(Context context){
    }

    /**
     * this will be called when auto enrollment has finished, with the authentication mode to be used for login operations.
     * @param loginMode
     */
    protected void onAutoEnrollmentFinished(int loginMode){
    }

    /**
     * this is called when a profile is updated on device.
     * @param context Context.
     * @param profileGroupType type of group.
     * @param profileGroupUUID UUID of profilegroup.
     * @param profileGroupStatus status of profile update.
     */
    protected void onProfileBroadcast(Context context, String profileGroupType, String profileGroupUUID, boolean profileGroupStatus){}

    /**
     * this will be called when the anchor app sends a check in message.
     * @param context Context
     */
    protected void onAnchorAppCheckIn(Context context){}

    /**
     * this will be called when the anchor app sends a check out message.
     * @param context Context
     */
    protected void onAnchorAppCheckOut(Context context){}

    /**
     * Fetch and notify the application configuration.
     *
     * @param context application context
     */
    private void applyAppConfiguration(Context context)
    {
        Bundle bundle = null;
        try
        {
            SDKManager sdkManager = SDKManager.init(context.getApplicationContext());
            bundle = sdkManager.getApplicationConfiguration();
            onAppConfigurationReceived(bundle);
        }
        catch (LanriLorSDKException e)
        {
            Logger2.logWarningWithThrowable("LanriLorSDK","LanriLorSDK exception getting app configuration", e);
        }
    }



    /**
     * Enqueues the intent as work for the given service class. On failure the error is reported and rethrown.
     * @param context
     * @param intent
     * @param clazz
     */
    public static void startBackgroundService(@NonNull Context context, @NonNull Intent intent, @NonNull Class clazz) {
        intent.setClass(context, clazz);
        String className = clazz.getName();
        int jobId = jobIdForClass(clazz);

        AppLogger.debugWithTag(TAG," start background service by class: " + className);
        try {
            JobIntentService.enqueueWork(context, clazz, jobId, intent);
        } catch (Exception e) {
            String tag = "AWSDKIntentService";
            String message = "AWIntentService exists: " + isServiceRegistered(context, clazz) + "Device state" + UserManagerCompat.isUserUnlocked(context) +
                    " Failed to enqueueWork " + jobId + " error message:" + e.getMessage();
            AppLogger.errorWithTag(tag, message);
            PreferenceErrorListener.PreferenceErrorCode errorCode = PreferenceErrorListener.PreferenceErrorCode.AW_HUB_SERVICE_ERROR;
            ReportAdapterUtils.reportPreferenceFailures(context, errorCode, message);
            throw e;
        }
    }

    /**
     * Start the intent service based on class name.
     * @param context
     * @param intent
     * @param className
     */
    public static void startBackgroundServiceByName(@NonNull Context context, @NonNull Intent intent, @NonNull String className) {
        intent.setClassName(context, className);
        try {
            startBackgroundService(context, intent, Class.forName(className));
        } catch (ClassNotFoundException e) {
            Logger2.logDebugWithThrowable("LanriLorSDK","Unable to run intent Service",e);
        }
    }

    /**
     * Job id used to enqueue the work.
     * @param cls
     * @return
     */
    private static int jobIdForClass(Class cls) {
        return cls.getName().hashCode();
    }

    private static boolean isServiceRegistered(Context context, Class clazz) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName serviceComponent = new ComponentName(context, clazz);
        try {
            ServiceInfo info = packageManager.getServiceInfo(serviceComponent, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }


    /**
     * Fetch and notify sdk configuration.
     *
     * @param context application context
     */
    private void fetchAndNotifySdkConfiguration(Context context)
    {
        try
        {
            ProfileUpdateManager profileUpdateManager = ProfileUpdateManager.getInstance(SDKManager.init(context));
            profileUpdateManager.notifyProfileChanged();
        }
        catch (LanriLorSDKException e)
        {
            Logger2.logWarningWithThrowable("LanriLorSDK","Error fetching and notification of SDK configuration settings", e);
        }
    }

    private void handleClearAppData(Context context, Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        String token = intent.getStringExtra("message_token");
        if (messageType == null) {
            return;
        }

        // a local broadcast (is_local_broadcast = true) skips the broadcast token check
        boolean process = intent.getBooleanExtra("is_local_broadcast", false);
        if (!process) {
            try {
                process = SDKManager.init(context).isBroadcastTokenValid(token);
                intent.putExtra("clear_app_request_code", ClearReasonCode.ANCHOR_APP);
                AppLogger.warnWithTag("SDKClearApp","app clear triggered by anchor app");
            } catch (LanriLorSDKException e) {
                Logger2.logWarning("LanriLorSDK","Invalid Clear Message" + messageType);
                return;
            }
        }else{
            AppLogger.warnWithTag("SDKClearApp","app clear triggered locally");
        }

        if (process) {
            if(intent.getBooleanExtra("need_clear_appdata", false)){
            ClearReasonCode clearReasonCode = (ClearReasonCode)intent.getSerializableExtra("clear_app_request_code");
                if(clearReasonCode == null){
                    clearReasonCode = ClearReasonCode.UNKNOWN;
                    intent.putExtra("clear_app_request_code", ClearReasonCode.UNKNOWN);
                }
                AppLogger.warnWithTag("SDKClearApp","clear application data received calling onClearMethod in service for reason " + clearReasonCode);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                preferences.edit().putString("awSdkEnrolledAnchorAppPkgName", "").apply();
                preferences.edit().putString("awSdkEnrolledAnchorAppPkgNameVersion", "").apply();
                onClearApplicationData(context, clearReasonCode);
            }
        } else {
            Logger2.logDebug("LanriLorSDK","Intent: " + messageType + " dropped. Insufficient data to process");
        }
    }


    private Notification createWipeNotification(int titleId, int descId) {
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel existingChannel = notificationManager.getNotificationChannel("CLEAR_APP_CHANNEL");
        if (existingChannel != null){
            notificationManager.deleteNotificationChannel("CLEAR_APP_CHANNEL");
        }
        NotificationChannelHelper notificationChannelHelper = new NotificationChannelHelper(getApplicationContext());
        notificationChannelHelper.createChannel("sdk_framework_wipe", getApplicationContext().getString(SdkStrings.WIPE_CHANNEL_NAME), getApplicationContext().getString(SdkStrings.WIPE_CHANNEL_DESCRIPTION), NotificationManager.IMPORTANCE_LOW);

        String wipeTitle = getApplicationContext().getString(titleId);
        String wipeDescription = getApplicationContext().getString(descId);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"sdk_framework_wipe")
                .setContentTitle(wipeTitle)
                .setSmallIcon(SdkResources.LAYOUT_ID)
                .setColor(Color.BLACK)
                .setContentText(wipeDescription);

        return mBuilder.build();
    }


    /**
     * SDK intent based receiver. Dispatches the intent by its "message_type" extra.
     *
     * @param intent intent that sends with values.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null){
            return;
        }

        try {
            Context context = getApplicationContext();

            /**
             * Extract the type of message being broadcast
             */
            String message = intent.getStringExtra("message_type");

            Logger2.logDebug("LanriLorSDK","Received LanriLorSDKIntentService intent of messageType: " + message);

            if (!TextUtils.isEmpty(message)) {
                switch (message) {
                    /**
                     * Set Application Profile -- reads the application profile from the SDKManager
                     * and passes it on with the received profile id.
                     */
                    case "application_profile":
                        String profileName = intent.getStringExtra("profile_id");
                        if (profileName != null && profileName.length() > 0) {
                            SDKManager sdkManager = SDKManager.init(context);
                            ProfileConfig profileConfiguration = sdkManager.getApplicationProfile();
                            onApplicationProfile(context, profileName, profileConfiguration);
                        }
                        break;

                    /**
                     * Clear Application Data -- Intent-based request to clear application data.
                     */
                    case "clear_app_data":
                        handleClearAppData(context, intent);
                        break;

                    case "anchor_app_check_in":
                        onAnchorAppCheckIn(getApplicationContext());
                        break;

                    case "anchor_app_check_out":
                        onAnchorAppCheckOut(getApplicationContext());
                        break;

                    case "sdk_profile_broadcast":
                        fetchAndNotifySdkConfiguration(context);
                        break;

                    case "app_config_changed":
                        applyAppConfiguration(context);
                        break;

                    case "profile_broadcast":
                        String type = intent.getStringExtra("profileGroupType");
                        String uuid = intent.getStringExtra("profileGroupUUID");
                        boolean status = intent.getBooleanExtra("profileGroupStatus", false);

                        if ("LoggingSettingsV2".equals(type) && status) {
                            SDKManager sdkManager = SDKManager.init(getApplicationContext());
                            ProfileState loggingSettings = sdkManager.getLoggingSettings();
                            boolean enabled = loggingSettings.isEnabled();
                            if (enabled) {
                                SDKLogManager.INSTANCE.setLogLevel(loggingSettings.getModeCode());
                            } else {
                                SDKLogManager.INSTANCE.setLogLevel(7);
                            }
                        }
                        onProfileBroadcast(context, type, uuid, status);
                        break;
                    /**
                     * Anchor App Status Changed -- Intent-based callback from the Anchor App.
                     * This provides you with the current status of the system.
                     */
                    case "anchor_app_status":
                        ProfileCounters anchorAppStatus = SDKManager.init(context).getAnchorAppStatus();
                        onAnchorAppStatusChanged(context, anchorAppStatus);
                        break;

                    /**
                     * Request App Logs -- request to upload the application logs for the given
                     * log period and log level.
                     */
                    case "req_app_logs":
                        int uploadLogPeriod = intent.getIntExtra("log_period", 0);
                        int logLevel = intent.getIntExtra("log_level", 0);
                        uploadAppLogs(context , uploadLogPeriod, logLevel);
                        break;

                    case "enrollment_complete":
                        String broadcastingApp = intent.getStringExtra("broadcast_from");
                        onEnrollmentComplete(context, broadcastingApp);
                        break;

                    case "com.lanrilor.intent.action.auto_enrollment_finished":
                        onAutoEnrollmentFinished(1);
                        break;

                    case "og_update_status":
                        onOgUpdateStatus(context);
                        break;

                    case "anchor_app_upgraded":
                        boolean fileExist = intent.getBooleanExtra("is_anchorapp_upgrade",false);
                        onAnchorAppUpgraded(context,fileExist);
                        break;

                    default:
                        Logger2.logWarning("LanriLorSDK","Invalid Message" + message);
                }
            }
        } catch (LanriLorSDKException e) {
            Logger2.logWarningWithThrowable("LanriLorSDK","LanriLorSDK Invalid Intent",e);
        }
    }

    private void handleClearMessage(Intent intent) {
        Log.d("LanriLorSDK", "handleClearMessage");
        handleClearAppData(getApplicationContext(), intent);
    }

    private void handleAnchorAppCheckIn() {
        Log.d("LanriLorSDK", "onAnchorAppCheckIn");
        onAnchorAppCheckIn(getApplicationContext());
    }

    private void handleAnchorAppCheckOut() {
        Log.d("LanriLorSDK","onAnchorAppCheckOut");
        onAnchorAppCheckOut(getApplicationContext());
    }

    private void uploadAppLogs(Context context, int uploadLogPeriod, int logLevel) {
        try {
            SDKManager sdkManager = SDKManager.init(this.getApplicationContext());
            Logger2.logDebug("LanriLorSDK","Uploading Application Logs log period: " + uploadLogPeriod +
                    " loglevel: " + logLevel);
            sdkManager.sendAppDataForDiagnosticLog();
            if(uploadLogPeriod <= 60){
                sdkManager.uploadApplicationLogs();
            } else{
                SDKLogManager.INSTANCE.requestLogs(context,
                        uploadLogPeriod,
                        logLevel + 1,
                        true);
            }
        } catch (LanriLorSDKException e) {
            Logger2.logWarningWithThrowable("LanriLorSDK", "Error:", e);
        }
    }

    //Run service in background

    private AtomicInteger pendingTasks;
    private ExecutorService executor;

    @Override
    public void onCreate() {
        pendingTasks = new AtomicInteger(0);
        executor = Executors.newSingleThreadExecutor();

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    public Void onWorkFinished() {
        if (pendingTasks.decrementAndGet() == 0) {
            stopForeground(true);
            stopSelf();
        }
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (null == intent)
            return super.onStartCommand(intent, flags, startId);

        String messageType = intent.getStringExtra("message_type");
        if (messageType != null) {
            switch (messageType) {
                /**
                 * Clear Application Data -- handled on the executor while running in the foreground.
                 */
                case "clear_app_data":
                    pendingTasks.incrementAndGet();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForeground(1, createWipeNotification(SdkStrings.CLEAR_APP_TITLE, SdkStrings.CLEAR_APP_MESSAGE));
                    }
                    executor.submit(new RunnableWithCallback(() -> handleClearMessage(intent), this::onWorkFinished));
                    return START_NOT_STICKY;
                case "anchor_app_check_in":
                    pendingTasks.incrementAndGet();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForeground(1, createWipeNotification(SdkStrings.CHECK_IN_TITLE, SdkStrings.CHECK_IN_MESSAGE));
                    }
                    executor.submit(new RunnableWithCallback(this::handleAnchorAppCheckIn, this::onWorkFinished));
                    return START_NOT_STICKY;

                case "anchor_app_check_out":
                    pendingTasks.incrementAndGet();
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForeground(1, createWipeNotification(SdkStrings.CHECK_OUT_TITLE, SdkStrings.CHECK_OUT_MESSAGE));
                    }
                    executor.submit(new RunnableWithCallback(this::handleAnchorAppCheckOut, this::onWorkFinished));
                    return START_NOT_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
