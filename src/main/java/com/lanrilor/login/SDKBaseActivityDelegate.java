package com.lanrilor.login;

import feedback.ShakeFeedback;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.compliance.ComplianceListener;
import com.lanrilor.core.compliance.ComplianceManager;
import com.lanrilor.core.compliance.ComplianceTaskResult;
import com.lanrilor.core.compliance.ComplianceViolationActivity;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.login.ui.fragments.MessageDialogFragment2;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.state.SDKRunningState;
import com.lanrilor.util.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Helper class that can be used by all activities that should be blocked by
 * authentication.
 * <p>
 * It watches both user input events and system intents to block access when
 * necessary.
 */
public class SDKBaseActivityDelegate implements ComplianceListener {

    /**
     * Weak references keep the delegate from extending the activity's or callback's lifetime;
     * get() can return null once they are collected.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<DelegateCallback> callbackRef;
    /**
     * Static, so all delegates share one helper, and each onCreate replaces it.
     */
    private static LegacyLoginController authHelper;
    private boolean resumed = false;
    private boolean closing = false;
    private static String closingDialogTag = "CLOSING_DIALOG";
    private MessageDialogFragment2 timeoutDialog;

    private boolean systemTimeError;

    public interface DelegateCallback {
        void onSessionExpired(SDKBaseActivityDelegate helper);
    }

    private BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lanrilor.core.AUTHENTICATION_TIME_OUT".equals(intent.getAction())) {
                // user returning from inactivity
                AppLogger.debugWithTag("SDKBaseActivityDelegate", "Login: timeout: time out broadcast received");
                // Timeouts are handled only while resumed. A locked SDK shows the timeout dialog;
                // otherwise the callback is told the session expired.
                if (resumed) {
                    if (SdkContextHolder.getInstance().isLocked()) {
                        showTimeoutDialog();
                    } else {
                        notifyLogout();
                    }
                }
            }
        }
    };

    private SDKRunningState.StateChangeListener runningStateListener = new SDKRunningState.StateChangeListener() {
        @Override
        public void onStateChanged(SDKRunningState oldState, SDKRunningState newState) {
            switch (newState) {
                case INVALID_SYSTEM_TIME:
                    AppLogger.error("HMAC error due to invalid system time");
                    // The flag outlives this call so the dialog is shown again on the next resume
                    // if the activity is not resumed now.
                    systemTimeError = true;
                    showSystemTimeDialog();
                    break;

                case USER_LOGIN:
                    if (authHelper != null) {
                        // Biometric and SSO unlock are turned off while the SDK requires a user
                        // login.
                        authHelper.setBiometricEnabled(false);
                        authHelper.setSsoEnabled(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private SDKContext.State.StateListener stateListener = this::onSdkStateChanged;

    /**
     * Creates a delegate for use in your activity.
     * <p>
     * The activity must implement DelegateCallback, which decides what happens when a timeout occurs.
     */
    public SDKBaseActivityDelegate(Activity activity) {
        // The activity must implement DelegateCallback; otherwise this cast throws
        // ClassCastException.
        this(activity, (DelegateCallback) activity);
    }

    /**
     * Creates an SDKBaseActivityDelegate using a custom callback object rather than the activity calling the delegate.
     * This may be useful for callback objects that are non-activities, such as fragments.
     * @param activity the activity
     * @param delegateCallback the callback
     */
    public SDKBaseActivityDelegate(Activity activity, DelegateCallback delegateCallback) {
        activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(delegateCallback);
    }

    /**
     * Every input event passes through here. Listeners are notified only while authentication is
     * active.
     */
    public void startFlow() {
        if (!isAuthenticationActive()) {
            return;
        }

        ListenerHub listenerHub = KoinJavaComponent.get(ListenerHub.class);
        listenerHub.notifyListeners();
    }

    private void notifyLogout() {
        callbackRef.get().onSessionExpired(this);
    }

    private void registerTimeoutReceiver() {
        IntentFilter filter = new IntentFilter("com.lanrilor.core.AUTHENTICATION_TIME_OUT");
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(timeoutReceiver, filter);
        AppLogger.debug("Login: timeout: register time out receiver " + SDKBaseActivityDelegate.class.getName());
    }

    private void registerStateListeners() {
        SdkContextHolder.getInstance().getStateManager().registerListener(stateListener);
        SdkContextHolder.getInstance().getStateManager().registerListener(runningStateListener);
    }

    /**
     * Called when the session has timed out due to inactivity and therefore should be locked.
     */
    private void showTimeoutDialog() {
        final Activity activity = activityRef.get();
        if (activity != null) {

            // Dialogs are shown only while resumed. The activity must be a FragmentActivity for
            // the cast below.
            if (resumed) {
                timeoutDialog = MessageDialogFragment2.newInstance(activity.getString(ResourceIdsR.timeoutDialogMessage));
                timeoutDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), closingDialogTag);
            }
        }
    }

    private void showSystemTimeDialog() {
        final Activity activity = activityRef.get();
        if (activity != null) {

            if (resumed) {
                DialogHelper.showDialogWithCustomListeners(activity.getString(ResourceIdsR.systemTimeDialogTitle),
                        activity.getString(ResourceIdsR.systemTimeDialogMessage), activity,
                        (dialogInterface, id) -> onSettingsClicked(activity, dialogInterface, id),
                        activity.getString(ResourceIdsR.openSettingsLabel),
                        (dialogInterface, id) -> onCancelClicked(dialogInterface, id),
                        activity.getString(ResourceIdsR.cancelLabel), false);
            }
        }
    }

    private void unregisterTimeoutReceiver() {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(timeoutReceiver);
        AppLogger.debug("Login: timeout: unregister time out receiver " + SDKBaseActivityDelegate.class.getName());
    }

    private void unregisterStateListeners() {
        SdkContextHolder.getInstance().getStateManager().unRegisterListener(stateListener);
        SdkContextHolder.getInstance().getStateManager().unRegisterListener(runningStateListener);
    }

    private void applySecureWindowFlags() {
        SDKContext sdkContext = SdkContextHolder.getInstance();
        // FLAG_SECURE is set only when the SDK is not IDLE, data loss prevention is enabled and
        // screenshots are disabled. It is applied in onCreate, so a later configuration change
        // takes effect only when the activity is recreated.
        if (sdkContext.getState() != SDKContext.State.IDLE &&
                sdkContext.getAppConfiguration().getBooleanValue("DataLossPreventionV2", "EnableDataLossPrevention") &&
                !sdkContext.getAppConfiguration().getBooleanValue("DataLossPreventionV2", "EnableScreenshot")) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void onSdkStateChanged(SDKContext.State state) {
        switch (state) {
            // IDLE means the SDK has left the logged-in state, so the callback is told the session
            // expired.
            case IDLE:
                notifyLogout();
                break;
            default:break;
        }
    }

    private void onSettingsClicked(Activity activity, DialogInterface dialogInterface, int id) {
        // Both dialog buttons clear the error and return the running state to NORMAL, so the
        // dialog is not shown again on the next resume.
        systemTimeError = false;
        SdkContextHolder.getInstance().getStateManager().updateSdkRunningState(SDKRunningState.NORMAL);
        dialogInterface.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    private void onCancelClicked(DialogInterface dialogInterface, int id) {
        systemTimeError = false;
        SdkContextHolder.getInstance().getStateManager().updateSdkRunningState(SDKRunningState.NORMAL);
        dialogInterface.dismiss();
    }

    /**
     * @param bundle Standard Activity creation method.
     * @see Activity#onCreate(Bundle)
     */
    public void onCreate(Bundle bundle) {
        authHelper = KoinJavaComponent.get(LegacyLoginController.class);

        applySecureWindowFlags();
    }

    /**
     * No-op.
     */
    public void onStart() {

    }

    /**
     * No-op.
     */
    public void onDestroy() {

    }

    /**
     * Shows the compliance violation screen if needed.
     *
     * @param intent New intent delivered to activity.
     */
    public void onNewIntent(Intent intent) {
        showComplianceViolation();
    }

    @Override
    public void onComplianceTaskResults(List<ComplianceTaskResult> list) {
        showComplianceViolation();
    }

    /**
     * Inform Login the activity is waiting and prepare for a restart of requested activity.
     *
     * @see FragmentActivity#onPause()
     */
    public void onPause() {
        // This is cleared first so timeout broadcasts and state changes during the pause do not
        // show dialogs.
        resumed = false;

        if (authHelper != null) {
            authHelper.setAutoLogin(false);
            if (authHelper.checkAuthState()) {
                // Biometric unlock stays enabled only if the helper reports it is locked.
                authHelper.setBiometricEnabled(authHelper.isLocked());
            }
        }

        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
    }


    /**
     * Inform Login the activity can resume.
     * <p>
     * Start the login cycle.
     *
     * @see FragmentActivity#onResume()
     */
    public void onResume() {

        // When authentication is inactive, the login screen is launched and resumed stays false.
        if (!isAuthenticationActive()) {
            showLoginScreen();
            return;
        }

        showComplianceViolation();

        // This must be set before the dialog calls below, because they do nothing unless resumed
        // is true.
        resumed = true;

        if (systemTimeError) {
            showSystemTimeDialog();
        }

        ShakeFeedback feedback = ShakeFeedback.getInstance(getAppContext());
        if (feedback.isEnabled()) {
            feedback.setActivity(getActivity());
        }

        KoinJavaComponent.get(WatermarkController.class).updateWatermark(getActivity());

        if (SdkContextHolder.getInstance().isLocked()) {
            showTimeoutDialog();
        } else {
            authHelper.startLogin(activityRef.get());
        }
    }

    /**
     * Call attachListeners and detachListeners in pairs so the receiver and listeners are
     * registered exactly once.
     */
    public void attachListeners() {
        registerTimeoutReceiver();
        registerStateListeners();
        ComplianceManager.instance.addListener(this);
    }

    public void detachListeners() {
        unregisterTimeoutReceiver();
        unregisterStateListeners();
        ComplianceManager.instance.removeListener(this);
    }

    public void showComplianceViolation() {
        final Intent intent = ComplianceViolationActivity.getViolationIntent();
        if (intent != null) {
            AppLogger.infoWithTag("SDKBaseActivityDelegate", "show compliance violation screen");
            // This starts from the application context rather than the activity.
            getAppContext().startActivity(intent);
        }
    }

    public void showLoginScreen() {
        // Closing is never reset, so this delegate then reports authentication inactive and
        // ignores input events.
        closing = true;

        Activity activity = getActivity();
        if (activity != null) {
            LoginSessionManager.startSplash(activity);
        }
    }

    public void handleActivity() {
        KoinJavaComponent.get(ActivityHandler.class).handle(activityRef.get());
    }

    /**
     * @param motionEvent User interaction, react to event.
     * @see Activity#onTouchEvent(MotionEvent)
     */
    public void onTouchDown(MotionEvent motionEvent) {
        startFlow();
    }

    /**
     * @param event Key pressed, react like a normal input event.
     * @see Activity#onKeyDown(int, KeyEvent)
     */
    public void onKeyDown(KeyEvent event) {
        startFlow();
    }

    /**
     * @param event Key pressed, react like a normal input event.
     * @see Activity#onKeyUp(int, KeyEvent)
     */
    public void onKeyUp(KeyEvent event) {
        startFlow();
    }


    /**
     * @param motionEvent User interaction, react to event.
     * @see Activity#onGenericMotionEvent(MotionEvent)
     */
    public void onGenericMotion(MotionEvent motionEvent) {
        startFlow();
    }

    /**
     * @param motionEvent User interaction, react to event.
     * @see Activity#onTouchEvent(MotionEvent)
     */
    public void onTouchUp(MotionEvent motionEvent) {
        startFlow();
    }

    /**
     * Use for environment and activity flow needs.
     *
     * @return Application context.
     */
    protected Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Use for UI operations that need to run on the UI thread or need the activity to start another one.
     *
     * @return Activity that instantiated this class.
     * @see Activity#runOnUiThread(Runnable)
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Provide helper in case some one needs to do a direct login.
     *
     * @return Helper instance used to command Login.
     */
    public LegacyLoginController getHelper() {
        return authHelper;
    }

    public boolean isAuthenticationActive() {
        // Active requires a delegate that is not closing, a non-IDLE SDK, and either standalone
        // authentication mode or a connected SDK service.
        return !closing &&
                KoinJavaComponent.get(SDKContext.class).getState() != SDKContext.State.IDLE &&
                ("standAlone".equals(KoinJavaComponent.get(SDKContext.class).getSettingsPreferences().getString("authentication_mode", ""))
                        || SDKManager.isServiceConnected());
    }

    public boolean isAnchorAppConnected() {
        boolean isConnected = false;
        try {
            // An exception from the helper is logged and reported as not connected.
            isConnected = authHelper.isSessionValid();
        } catch (LanriLorSDKException e) {
            AppLogger.errorWithTagAndThrowable("SDKBaseActivityDelegate", "Error talking to anchor app", e);
        }
        return isConnected;
    }

    public void resumeHelper() {
        authHelper.refreshSession();
        authHelper.startUnlock(getActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after onCreate has created the helper.
        if (authHelper != null) {
            authHelper.onActivityResult(requestCode, resultCode, data, getActivity());
        }
    }
}
