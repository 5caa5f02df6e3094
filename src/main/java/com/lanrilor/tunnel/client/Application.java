/*
 * Sets up the app process when it starts. onPostCreate applies the debug flag from preferences,
 * records the app UID, starts the apps monitor, picks the Knox log tag, starts TunnelService,
 * selects the production reporting server, starts the logger service when debugging is on, and
 * then posts crash-reporter setup through HttpRequestHelper. Static helpers expose preferences and
 * flags. Owner mode and Knox installation are each read once per process and cached in static
 * fields. setInstalledInKnox is the only code here that changes the Knox cache after its first
 * read, and it keeps the preference, log tag, cache and crash metadata in step.
 */
package com.lanrilor.tunnel.client;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.ui.activities.SplashActivity;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.LoggerService;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.vmware.xsw.opdata.OperationalData;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusBuilder;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Application extends BaseSdkApplication {

    /**
     * Stays -1 when the package lookup in onPostCreate() fails, and getAppUid then reports -1.
     */
    private static int uid = -1;
    // Flag to represent whether the Client is in profile or device owner mode.
    private static Boolean isOwnerApp, installedInKnox;

    /**
     * Builds a launcher-style intent for SplashActivity. NEW_TASK is needed when an activity is
     * started from a non-activity context such as the application context used here, and CLEAR_TOP
     * drops any activities above an existing splash instance.
     */
    @Override
    public Intent mainActivityIntent() {
        Intent mLaunchIntent = new Intent(BaseSdkApplication.getAppContext(), SplashActivity.class);
        mLaunchIntent.setAction(Intent.ACTION_MAIN);
        mLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mLaunchIntent;
    }

    /**
     * retrieve the shared preferences of the SDK context
     */
    public static SharedPreferences getPreferences() {
        // The shared SDK context is pointed at the application context on every call before
        // reading, so the preferences always come from the app context, whatever context was set
        // earlier.
        SDKContext sdkContext = SdkContextHolder.getInstance();
        sdkContext.setContext(BaseSdkApplication.getAppContext());

        return sdkContext.getPreferences();
    }

    /**
     * retrieve the UID of this application, or -1 if it could not be read
     */
    public static int getAppUid() {
        return uid;
    }


    @Override
    public void onSSLPinningRequestFailure(String url, X509Certificate cert) {
    }

    @Override
    public void onSSLPinningValidationFailure(String url, X509Certificate cert) {
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();

        EventBusBuilder eventBusBuilder = EventBus.builder();
        eventBusBuilder.logNoSubscriberMessages(false);
        eventBusBuilder.sendNoSubscriberEvent(false);
        eventBusBuilder.build();

        // This must run before the VpnLogger.isDebugEnabled check below, because that check
        // decides whether the logger service starts.
        configureDebugLogging();


        // If the lookup fails, only the error is logged and startup continues.
        try {
            uid = BaseSdkApplication.getAppContext().getPackageManager().getPackageInfo(BaseSdkApplication.getAppContext().getPackageName(), 0).applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            VpnLogger.errorWithException("Unable to retrieve UID - ", e);
        }

        // The handler is bound to the main looper, so anything posted through it runs on the main
        // thread.
        com.lanrilor.sdk.appmonitor.AppsMonitor.initialize(this, new Handler(Looper.getMainLooper()));

        // The Knox tag is applied here from the cached preference. setInstalledInKnox resets the
        // tag when the flag changes later.
        if (isInstalledInKnox()) {
            VpnLogger.setTag("LanriLorVPNKnox");
        }
        startTunnelService();
        OperationalData.INSTANCE.selectServer(OperationalData.ReportingServer.Production);
        VpnLogger.info("Application: onPostCreate: Checking for logger service and crittercism");
        // isDebugEnabled reflects the DebugEnabled preference applied by configureDebugLogging
        // above.
        if (VpnLogger.isDebugEnabled()) {
            VpnLogger.info("Application: onPostCreate: Starting logger service");
            startLoggerService();
        }
        VpnLogger.info("Application: onPostCreate: Starting crittercism");

        initCrittercism();
    }

    /**
     * Computed on the first call and cached in isOwnerApp for the life of the process. It is true
     * when any active admin package is a profile owner or device owner, not only when this app is.
     * A null admin list leaves it false.
     */
    public static boolean isProfileOrDeviceOwner() {
        if (isOwnerApp == null) {
            isOwnerApp = false;
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) BaseSdkApplication.getAppContext()
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();

            if (activeAdmins != null) {
                for (ComponentName admin : activeAdmins) {
                    String packageName = admin.getPackageName();
                    if (devicePolicyManager.isProfileOwnerApp(packageName)
                            || devicePolicyManager.isDeviceOwnerApp(packageName)) {
                        isOwnerApp = true;
                        break;
                    }
                }
            }
        }

        return isOwnerApp;
    }

    /**
     * Whether the user opted out of diagnostics, which also keeps metadata from the crash reporter.
     */
    public static boolean isMetadataReportingDisabled() {
        // Defaults to true when the preference is unset, so reporting counts as disabled until the
        // preference is set to false.
        return PreferenceStore.getInstance().getBoolean("DiagnosticOptOut", true);
    }

    /**
     * Whether the filtered diagnostics view is configured, which keeps profile bodies out of the log.
     */
    public static boolean isProfileLoggingDisabled() {
        // Defaults to false, so profile bodies are logged unless the preference is set.
        return PreferenceStore.getInstance().getBoolean("FilterDiagnosticsView", false);
    }

    /**
     * After the first call the static cache is returned. Within a process, only setInstalledInKnox
     * changes the answer.
     */
    public static boolean isInstalledInKnox() {
        if(installedInKnox == null) {
            installedInKnox = PreferenceStore.getInstance().getBoolean("isInstalledInKnox");
        }
        return installedInKnox;
    }

    /**
     * Runs in this order: persist the flag, switch the log tag, update the cache, then send crash
     * metadata. If building the metadata fails, that is only logged, and the first three steps
     * stay in effect.
     */
    public static void setInstalledInKnox(boolean isInKnox) {
        // set in shared preferences
        PreferenceStore.getInstance().putBoolean("isInstalledInKnox", isInKnox);

        // change the log tag
        if(isInKnox) {
            VpnLogger.setTag("LanriLorVPNKnox");
        } else {
            VpnLogger.setTag("LanriLorVPN");
        }

        // set in memory cache
        installedInKnox = isInKnox;

        try {
            JSONObject metadata = new JSONObject();
            metadata.put("inKnox", isInKnox);
            Crittercism.setMetadata(metadata);
        } catch (JSONException e) {
            VpnLogger.errorWithException("Application: setIsInKnox failed to set metadata " + e.getMessage(), e);
        }
    }

    private void configureDebugLogging() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        // Defaults to false, so debug logging stays off unless the preference is set.
        boolean isDebuggable = preferenceStore.getBoolean("DebugEnabled", false);

        VpnLogger.setDebugEnabled(isDebuggable);
    }

    private void initCrittercism() {
        app.taskqueue.HttpRequestHelper.getInstance().post(VpnLogger.getTag(), new Runnable() {
            @Override
            public void run() {
                final CrittercismConfig config = new CrittercismConfig();
                config.k(true);
                config.j("release");
                config.j(GeneralUtil.getVersionName() + "." + GeneralUtil.getBuildNumber());

                Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID",
                        config);
                // Uses the same DiagnosticOptOut key and the same true default as
                // isMetadataReportingDisabled.
                Crittercism.o(PreferenceStore.getInstance().getBoolean("DiagnosticOptOut",true));

                if (Crittercism.e()) {
                    VpnLogger.error("Crittercism.didCrashOnLastLoad");
                    Crittercism.k(new CrashReportCallback());
                }
            }
        });
    }

    private void startLoggerService() {
        VpnLogger.info("Application: startLoggerService: Starting logger service");
        LoggerService.startLogging(this, false);
    }

    /**
     * From Oreo on, a service started while the app may be in the background must be started with
     * startForegroundService. TunnelService then has to call startForeground itself.
     */
    private void startTunnelService() {
        VpnLogger.info("Application: Starting Tunnel Service");
        Intent start_intent = new Intent(getApplicationContext(), TunnelService.class);
        if(GeneralUtil.isOreoOrLater()) {
            startForegroundService(start_intent);
        } else {
            startService(start_intent);
        }
    }
}
