/*
 * Completes login after enrollment. One lazily created instance keeps the application context, the
 * SDK context and a data model. login() resets the login session, refreshes data and fetches a
 * token if it has not been fetched yet, then optionally updates operational data settings and
 * moves the SDK context from INITIALIZED to CONFIGURED. It then applies the application's policy
 * flags, launches the main intent through startAppActivity and shows any compliance violation. The
 * calling activity is finished whichever branch runs.
 */
package com.lanrilor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanrilor.apteligent.ApteligentServiceClient;
import com.lanrilor.core.compliance.ComplianceViolationActivity;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.configuration.ConfigFlags;
import com.lanrilor.sdk.configuration.ConfigSource;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SDKContextImpl;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ComplianceManager;
import com.vmware.xsw.settings.Settings;

import org.koin.java.KoinJavaComponent;

/**
 * Starts the app's primary activity after successful enrollment.
 */
public class AppAuthenticator  implements SdkContextController.ResultCallback {

    /**
     * Created by the first getInstance call, so the context passed in later calls is ignored.
     */
    private static AppAuthenticator INSTANCE;
    private final SDKContext sdkContext;
    private final SDKDataModel dataModel2;
    private Intent pendingIntent;
    private Context appContext;

    private AppAuthenticator(Context pSDKProfileApplicationContext) {
        sdkContext = SdkContextHolder.getInstance();
        dataModel2 = KoinJavaComponent.get(SDKDataModel.class);
        if (pSDKProfileApplicationContext == null) {
            throw new ExceptionInInitializerError("Context can not be null");
        }
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to an activity.
        appContext = pSDKProfileApplicationContext.getApplicationContext();
    }

    /**
     * Starts the violation screen only when an intent exists, but compliance actions and listener
     * registration run on every call.
     */
    private void showComplianceViolation() {
        final Intent intent = ComplianceViolationActivity.getViolationIntent();
        if (intent != null) {
            appContext.startActivity(intent);
        }

        ComplianceManager.handleComplianceActions();
        ComplianceManager.registerListener();
    }

    private void fetchApteligentToken() {
        try {
            final SharedPreferences settings = sdkContext.getSettingsPreferences();
            // check if apteligent token already fetched
            boolean result = settings.getBoolean("is_apteligent_token_fetched", false);
            if (!result) {
                ApteligentServiceClient.Helper apteligentHelper = KoinJavaComponent.get(ApteligentServiceClient.Helper.class);
                apteligentHelper.fetchCredentialToken();
            }
        } catch (LanriLorSDKException e) {
            AppLogger.errorWithTagAndThrowable("SDKAppAuthenticator", "Unable to fetch Apteligent token", e);
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AppAuthenticator getInstance(Context pApplicationContext) {
        if (INSTANCE == null) {
            INSTANCE = new AppAuthenticator(pApplicationContext);
        }
        return INSTANCE;
    }


    private Intent extractMainActivityIntent(Activity activity) {
        // The extra is removed once read, so a later call on the same activity intent finds null
        // and the caller's main intent is used instead.
        Intent mainAppIntent = activity.getIntent().getParcelableExtra("SDKEnrollmentMainIntent");
        if (mainAppIntent != null) {
            activity.getIntent().removeExtra("SDKEnrollmentMainIntent");
        }
        return mainAppIntent;
    }

    /**
     * Error check the app configuration, then starts the application provided SDKAppActivity.
     *
     * @param activity
     */
    void startAppActivity(Activity activity, Intent mainAppIntent) {
        AppLogger.verboseWithTag("SDKAppAuthenticator", "SITHStarting app activity");

        Intent webIntent = pendingIntent;
        // When pendingIntent is set it is launched as is. Only the main-intent path merges in the
        // activity's extras, data and type.
        if (webIntent == null && mainAppIntent == null) {
            throw new RuntimeException("Application getMainActivityIntent cannot be null");
        } else if (webIntent == null) {
            // An intent passed in the launching activity's extra takes precedence over the one
            // supplied by the caller. For example, if the extra holds intent X, X receives the
            // remaining extras plus the data and type, and X is what gets launched.
            Intent existingIntent = extractMainActivityIntent(activity);
            if (existingIntent != null) {
                mainAppIntent = existingIntent;
            }
            if (activity.getIntent().getExtras() != null) {
                mainAppIntent.putExtras(activity.getIntent().getExtras());
            }
            mainAppIntent.setDataAndType(activity.getIntent().getData(), activity.getIntent().getType());
            webIntent = mainAppIntent;
        }
        webIntent.putExtra("SDKEnrollmentStatus", true);
        activity.startActivity(webIntent);
    }

    /**
     * Called after enrollment is complete.
     *
     * @param activity that started the app.
     */
    public void login(final Activity activity) {
        LoginSessionManager loginSessionManager = LoginSessionManager.getInstance(appContext);
        // The session is marked not ready and its timer is reset before any data is refreshed.
        loginSessionManager.setReady(false);
        loginSessionManager.resetAuthTimer();

        dataModel2.refreshData();

        fetchApteligentToken();

        // The application must implement ConfigSource, or this cast throws.
        ConfigFlags configFlags = ((ConfigSource) activity.getApplication()).getFlags();

        // A null flags object skips the operational data update.
        if (configFlags != null && configFlags.getBoolean("operationalData")) {
            Settings.getByName("com.vmware.feature.operationaldata");
            OperationalDataInitializer.INSTANCE.updateSettingsFromSdk(activity.getApplicationContext(), dataModel2);
        }

        // Only INITIALIZED is advanced. Any other state is left unchanged.
        if (sdkContext.getState() == SDKContext.State.INITIALIZED) {
            ((SDKContextImpl) sdkContext).setState(SDKContext.State.CONFIGURED);
        }

        if (appContext instanceof SdkContextListener) {
            final SdkContextListener listener = (SdkContextListener) appContext;

            try {
                // Flags are added, set and then cleared in this order. An exception skips the
                // remaining flag calls, but the app activity is still started.
                sdkContext.addPolicyFlag(listener.getInitialPolicyFlag());

                sdkContext.setPolicyFlag(listener.getPolicyFlag());

                sdkContext.clearPolicyFlag(listener.getPolicyFlag());
            } catch (SDKContextException e) {
                AppLogger.errorWithTagAndThrowable("SDKAppAuthenticator", "Unable to schedule SDK", e);
            }

            startAppActivity(activity, listener.getMainActivityIntent());

            showComplianceViolation();

        } else {
            // No activity is launched on this path, yet the calling activity is still finished
            // below.
            AppLogger.errorWithTag("SDKAppAuthenticator", "Login: applicationContext is not an instanceof SDKLoginDataCollector.");
        }
        activity.finish();
    }

    /**
     * No-op.
     */
    @Override
    public void onResult(int id, Object result) {
    }

    /**
     * Logs the error.
     */
    @Override
    public void onError(LanriLorSDKException exception) {
        // Errors reported through the callback are only logged, and nothing else reacts to them.
        AppLogger.errorThrowable("SDKAppAuthenticator", exception);
    }
}
