/*
 * Receives broadcasts aimed at the app and forwards them to the app's intent service, whose class
 * name is the package name plus a fixed suffix. onReceive first rewrites the enrollment-complete
 * action into an SDK broadcast. It then routes SDK actions by message_type and passes every other
 * action to handlePackageRemoved, which reacts only when an enrolled anchor app is fully removed.
 * refreshAndNotifyUpgrade sends the upgrade notification after refreshing the SDK binding on a new
 * thread.
 */
package com.lanrilor.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

import java.util.List;

public class AbstractSDKBroadcastReceiver extends BroadcastReceiver {
    /**
     * Redirects the given intent itself to the app's intent service (setClassName modifies it in
     * place) with need_clear_appdata set. From API 26, background apps can't start services with
     * startService, so a foreground-service start is used there.
     */
    public static void sendClearAppDataIntent(Context contxt, Intent bindingIntent) {
        Log.d("LanriLorSDK", "sending intent to service to clear app data");

        bindingIntent.setClassName(contxt, contxt.getPackageName() + ".LanriLorSDKIntentService");
        bindingIntent.putExtra("need_clear_appdata", true);
        if (Build.VERSION.SDK_INT >= 26) {
            contxt.startForegroundService(bindingIntent);
        } else {
            LanriLorSDKBaseIntentService.startBackgroundServiceByName(contxt, bindingIntent, contxt.getPackageName() + ".LanriLorSDKIntentService");
        }
    }

    private String getServiceClassName(Context contxt) {
        return buildServiceClassName(contxt);
    }

    private static final String buildServiceClassName(Context contxt) {
        return contxt.getPackageName() + ".LanriLorSDKIntentService";
    }

    private static final String buildBroadcastAction(Context contxt) {
        return contxt.getPackageName() + ".airwatchsdk.BROADCAST";
    }

    /**
     * Only ACTION_PACKAGE_FULLY_REMOVED is handled. The removed package name is the
     * scheme-specific part of the data URI, so "package:a.b" gives "a.b".
     */
    private void handlePackageRemoved(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.PACKAGE_FULLY_REMOVED".equals(action)) {
            String stringExtra = intent.getData().getSchemeSpecificPart();
            Log.v("LanriLorSDK","Handling package action intent. Package name: " + stringExtra + "; Action is: " + action + "; isReplacing: false");
            // Removing an enrolled anchor app is announced to the service as an
            // anchor_app_upgraded message with is_anchorapp_upgrade false.
            if (SDKManager.isEnrolledAnchorAppPackage(context, stringExtra)) {
                sendAnchorAppUpgraded(context, false);
                // For the two listed workspace packages, compared ignoring case, launcher
                // components are re-enabled and an app-data clear is requested.
                if(stringExtra.equalsIgnoreCase("com.lanrilor.workspace") || stringExtra.equalsIgnoreCase("com.lanrilor.vmworkspace")) {
                    String packageName = context.getPackageName();
                    List<ResolveInfo> workspaceApps = AppIconHideService.queryWorkspaceLauncherActivities(context, packageName);
                    for(ResolveInfo workspaceApp : workspaceApps) {
                        // Each queried launcher activity maps to the component named without
                        // "_WS", e.g. "a.MainActivity_WS" enables "a.MainActivity"; DONT_KILL_APP
                        // keeps the running process alive.
                        ComponentName componentName = new ComponentName(packageName, workspaceApp.activityInfo.name.replace("_WS",""));
                        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.putExtra("message_type","clear_app_data");
                    broadcastIntent.putExtra("need_clear_appdata", true);
                    // onReceive marks forwarded outside broadcasts with is_local_broadcast false;
                    // this request is built here, so it is marked true.
                    broadcastIntent.putExtra("is_local_broadcast", true);
                    broadcastIntent.putExtra("clear_app_request_code", ClearReasonCode.ANCHOR_APP_UN_INSTALLED);
                    AppLogger.warn("LanriLorSDK","Perform Clear App Data due to anchor app uninstallation");
                    LanriLorSDKBaseIntentService.startBackgroundServiceByName(context, broadcastIntent, getServiceClassName(context));
                }
            }
        }
    }

    /**
     * True for the package-specific broadcast action or either of the two fixed SDK actions; value
     * must not be null.
     */
    private boolean isSdkAction(Context context, String value) {
        return value.equals(buildBroadcastAction(context)) || value.equals("com.lanrilor.sdk.PROFILE_BROADCAST_ACTION") || value.equals("com.lanrilor.sdk.BROADCAST");
    }

    private void sendAnchorAppUpgraded(Context context, boolean isUpgrade) {
        Log.v("LanriLorSDK","Send broadcast to inform apps about the AnchorApp upgrade. isUpgrade : " + isUpgrade);
        Intent broadcast = new Intent("com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED");
        broadcast.putExtra("message_type", "anchor_app_upgraded");
        broadcast.putExtra("is_anchorapp_upgrade", isUpgrade);
        LanriLorSDKBaseIntentService.startBackgroundServiceByName(context, broadcast, getServiceClassName(context));
    }

    /**
     * Refreshes the SDK binding on a new thread, then tells the intent service the anchor app was
     * upgraded (is_anchorapp_upgrade true). If refreshBinding throws the SDK exception, the error
     * is logged and no notification is sent.
     */
    public static void refreshAndNotifyUpgrade(final Context context)
    {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKManager.refreshBinding(context);
                    Intent broadcast = new Intent("com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED");
                    broadcast.putExtra("message_type", "anchor_app_upgraded");
                    broadcast.putExtra("is_anchorapp_upgrade", true);

                    LanriLorSDKBaseIntentService.startBackgroundServiceByName(context, broadcast, buildServiceClassName(context));
                }
                catch(LanriLorSDKException e){
                    Log.e("LanriLorSDK", "Login: error retrieving the data; " + e.getMessage());
                }
            }
        })).start();
    }


    @Override
    public final void onReceive(Context contxt, Intent intentFromBroadcast) {
        String action = intentFromBroadcast.getAction();
        Log.v("LanriLorSDK", "Received broadcast for action:" + action);
        // The enrollment-complete broadcast is tagged with a message_type and sender, then handled
        // as a plain SDK broadcast below.
        if ("com.lanrilor.enrollment.NOTIFYENROLLCOMPLETE".equals(action)) {
            intentFromBroadcast.putExtra("message_type", "enrollment_complete").putExtra("broadcast_from", "com.lanrilor.androidagent");
            action = "com.lanrilor.sdk.BROADCAST";
        }

        if (!isSdkAction(contxt, action)) {
            handlePackageRemoved(contxt, intentFromBroadcast);
        } else {
            String sdkClassName = getServiceClassName(contxt);
            // Broadcasts that arrive from outside are flagged non-local before being passed on.
            intentFromBroadcast.putExtra("is_local_broadcast", false);
            String stringExtra = intentFromBroadcast.getStringExtra("message_type");
            // clear_app_data goes through sendClearAppDataIntent with the application context.
            // Check-in and check-out on API 26 and up get a foreground start. Everything else,
            // including those two on older releases, uses the base intent service's
            // startBackgroundServiceByName.
            if("clear_app_data".equals(stringExtra)) {
                sendClearAppDataIntent(contxt.getApplicationContext(), intentFromBroadcast);
            } else if(("anchor_app_check_out".equals(stringExtra) || ("anchor_app_check_in".equals(stringExtra)))
                      && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)){
                intentFromBroadcast.setClassName(contxt, sdkClassName);
                contxt.startForegroundService(intentFromBroadcast);
            }
            else {
                LanriLorSDKBaseIntentService.startBackgroundServiceByName(contxt, intentFromBroadcast, sdkClassName);
            }
            Log.v("LanriLorSDK", "Delegated broadcast to IntentService: " + sdkClassName);
        }
    }
}
