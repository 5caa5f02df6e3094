/*
 * Runs the splash screen of the SDK login flow, driven by the LoginSplashChain built in onCreate.
 * The chain calls launchActivity or launchActivityWithData for each step, and these start a
 * sub-activity or show a permission, SSO or snackbar prompt. Results return through
 * onActivityResult and onRequestPermissionsResult, which set resultPending. The next onResume then
 * reruns the chain, resumes the stored ResumeCallback or relaunches the saved step. Final success
 * notifies SdkContextHolder and logs in through AppAuthenticator, while errors become dialogs and
 * are kept for a later canceled result. A "Login" timer stops while the activity is paused or a
 * permission prompt is open, so the elapsed time logged at completion leaves those out.
 */
package com.lanrilor.login.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrilor.appupdate.AppUpdateManager;
import com.lanrilor.core.MenuIds;
import com.lanrilor.core.ResourceIdsK;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.core.Styles;
import com.lanrilor.core.compliance.ComplianceViolationActivity;
import com.lanrilor.login.AppAuthenticator;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.LoginFlowStartActivity;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.branding.BrandingApplier;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.login.ui.contract.ActionHandler;
import com.lanrilor.login.ui.dialog.SDKDialog.Type;
import com.lanrilor.login.ui.fragments.MessageDialogFragment;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SsoSessionReturnCode;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.LoginSplashChain;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ResumeCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;
import com.google.android.material.snackbar.Snackbar;
import org.koin.java.KoinJavaComponent;
import app.timer.TimerManager;
import app.ui.progress.ProgressAnimation;

public class SDKSplashActivity extends SDKSplashBaseActivity implements SdkContextController.ResultCallback, UiHandler.LaunchListener, ActionHandler, SDKDataModelHandler.DataModelListener {
    private static final String TAG = "SDKSplashActivity";

    /**
     * Set when a step finished while the activity was not resumed; the next onResume clears it and
     * resumes flowCallback instead of relaunching the step.
     */
    protected boolean resultPending = false;
    /**
     * True once phone-state permission has been requested; saved across recreation so a later
     * refusal with no rationale leads to the settings snackbar instead of another request.
     */
    private boolean permissionChecked;
    private ProgressBar progressBar;
    private ImageView logoView;

    /**
     * Callback of the step in progress, replaced on every launchActivity and
     * launchActivityWithData call and resumed when that step completes.
     */
    private ResumeCallback flowCallback;
    /**
     * Step awaiting completion, where zero means none; onResume relaunches a non-zero step when
     * neither the chain nor a pending result needs handling.
     */
    private int initStep = 0;
    private LoginSplashChain loginHandler;
    /**
     * Taken from the starting intent; gets 1000 from handleEnrollmentFailure and 1001 once from
     * onDestroy, after which it is dropped.
     */
    private ResultReceiver enrollmentReceiver;
    /**
     * Last error from onError; cleared by success or an OK sub-activity result, and consumed by
     * handleEnrollmentFailure when the user cancels.
     */
    private LanriLorSDKException enrollmentError;

    /**
     * Permission rationale dialog, kept so only one shows at a time and so onPause can cancel it.
     */
    private AlertDialog dialog;

    private void setLogo(final Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
    }

    /**
     * Used for the canceled result, with the status code under "code" and its message under
     * "message".
     */
    private Intent buildResultIntent(int errorCode, String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.putExtra("code", errorCode);
        return intent;
    }

    /**
     * Does nothing off the foreground, which leaves initStep set so onResume relaunches the step;
     * after a launch initStep is cleared so returning doesn't start it twice. setFlags replaces
     * any flags already on the intent, and the request code is the step so onActivityResult can
     * switch on it.
     */
    protected void startActivityGuarded(Intent intent, int requestCode, int flag) {
        if (inForeground) {
            intent.setFlags(flag);
            startActivityForResult(intent, requestCode);
            initStep = 0;
        }
    }

    protected void finishLoginSuccess() {
        // Cleared first so a later cancel doesn't report an old failure after success.
        enrollmentError = null;
        setResult(Activity.RESULT_OK, null);
        AppAuthenticator.getInstance(getApplicationContext()).login(this);
    }

    @Override
    public void onBrandingReady(final BrandingApplier applier) {
        final Integer primaryColor = applier.getPrimaryColor();
        if (primaryColor != null) {
            progressBar.setProgressTintList(ColorStateList.valueOf(primaryColor));
        }

        // The logo may use the screen width less the horizontal margin on both sides and half the
        // screen height; for example 1080 px wide with a 48 px margin gives 984 px, and a 2400 px
        // height gives 1200 px.
        int brandingWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(ResourceIdsK.logoHorizontalMargin) * 2;
        int brandingHeight = (getResources().getDisplayMetrics().heightPixels / 2);
        applier.loadLogo(bitmap -> setLogo(bitmap), brandingWidth, brandingHeight);
    }

    @Override
    public int getThemeResource() {
        return Styles.sdkSplashTheme;
    }

    @Override
    public void launchActivity(final int step, final ResumeCallback callback) {
        final Intent intent;
        initStep = step;
        flowCallback = callback;
        switch (step) {
            case 10:
                intent = null;
                // This path resumes flowCallback itself when the permission is already granted.
                requestPhoneStatePermissionIfNeeded();
                break;
            case 6:
                intent = createStartIntent();
                break;
            case 1:
                intent = new Intent(this, SDKAuthenticationActivity.class);
                intent.putExtra("isLoginMode", true);
                // Tells the authentication screen whether the server came from user input, which
                // the step-6 result sets.
                intent.putExtra("is_from_user_input", loginHandler.getServerSource() == SDKDataModel.ServerSource.USER_INPUT);
                break;
            case 3:
                intent = new Intent(this, SDKPasscodeActivity.class);
                break;
            case 4:
            case 7:
                intent = null;
                handleSsoSession(step);
                break;
            case 2:
                intent = new Intent(this, SDKEulaActivity.class);
                break;
            case 777:
                intent = new Intent(this, SDKAuthenticationActivity.class);
                break;
            default:
                intent = null;
                break;
        }

        if (intent != null) {
            startActivityGuarded(intent, step, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * The intent action is the other app's package plus an activity suffix: step 8 targets the
     * authentication INIT action and every other step the passcode one. For example, package
     * "com.example.app" with step 9 gives "com.example.app.login.SDKPasscodeActivity.INIT".
     */
    protected void showAskInitOtherAppSnackBar(final int step, String packageName, String appName) {
        final String action = packageName + (step == 8 ? ".login.SDKAuthenticationActivity.INIT" :
                ".login.SDKPasscodeActivity.INIT");

        AppLogger.debugWithTag(TAG, "showAskInitOtherAppSnackBar: show snack to trigger other app.");
        // An empty name or the literal text "null" is replaced by a fixed default name.
        if(TextUtils.isEmpty(appName) || "null".equals(appName)) {
            appName = "Companion Hub";
        }
        final Snackbar askInitOtherAppSnackbar = Snackbar.make(findViewById(android.R.id.content),
                getString(ResourceIdsR.initOtherAppMessage, SdkLoginSettings.getAppLabel(getApplicationContext()), appName), Snackbar.LENGTH_INDEFINITE);

        // The snackbar stays until acted on, and only tapping its action starts the other app.
        askInitOtherAppSnackbar.setAction(getString(ResourceIdsR.initOtherAppAction), view -> startOtherActivity(action, step, view));
        askInitOtherAppSnackbar.show();
    }

    /**
     * If no installed activity handles the action, the chain is rerun instead of leaving the flow
     * stuck.
     */
    private void startOtherActivity(String action, int step, View view) {
        try {
            AppLogger.debugWithTag(TAG, "start other activitys for init.");
            startActivityGuarded(buildOtherAppIntent(action) ,step, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (ActivityNotFoundException activityNotFoundException) {
            AppLogger.warnWithTag(TAG, "Activity not found exception, the package for other activity may be removed");
            loginHandler.run();
        }
    }

    private Intent buildOtherAppIntent(String action) {
        AppLogger.debugWithTag(TAG, "start other activity init step: " + action);
        Intent intent = new Intent(action);
        intent.putExtra("init_result_from_other_aw_app", true);
        intent.putExtra("init_aes_wrap_token", true);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && initStep == 10) {
            resultPending = true;
        }
        TimerManager.getInstance().getTimer("Login").start();
    }

    protected boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    protected void requestPhoneStatePermission() {
        permissionChecked = true;
        // Request code 100 is the one onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
    }

    /**
     * Shows only in the foreground and only if no rationale dialog is already up; it can't be
     * cancelled, so the user's one way out is the button that requests the permission again.
     */
    protected void showPermissionRationaleDialog() {
        if (inForeground) {
            if (dialog == null || !dialog.isShowing()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(ResourceIdsR.permissionRationaleTitle));
                dialogBuilder.setMessage(getString(ResourceIdsR.permissionRationaleMessage));
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(getString(ResourceIdsR.permissionRationaleButton), (dialogInterface, i) -> onPermissionRetry(dialogInterface, i));
                dialog = dialogBuilder.show();
            }
        }
    }

    /**
     * Shown when the permission was already requested and the system gives no rationale; its
     * action opens this app's details page in system settings.
     */
    protected void showSettingsSnackBar() {
        Snackbar settingsSnackbar = Snackbar.make(findViewById(android.R.id.content),
                getString(ResourceIdsR.permissionSettingsMessage), Snackbar.LENGTH_INDEFINITE);
        settingsSnackbar.setAction(getString(ResourceIdsR.settingsAction), view -> openAppSettings(view));
        settingsSnackbar.show();
    }

    private void onPermissionRetry(DialogInterface dialogInterface, int i) {
        requestPhoneStatePermission();
    }

    private void openAppSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    protected void requestPhoneStatePermissionIfNeeded() {
        // Already granted: the step is cleared and the flow resumes at once.
        if (hasPhoneStatePermission()) {
            initStep = 0;
            flowCallback.resume();
            return;
        }

        // The timer is stopped so time spent on the prompt isn't counted in the login time.
        TimerManager.getInstance().getTimer("Login").stop();

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
            showPermissionRationaleDialog();
        } else {
            // If checking permission for the very first time, ask directly for permission.
            // Next time if a user denies permission and doesn't want the permission dialog to be shown again, show the user a UI to allow
            // these permissions.
            if (!permissionChecked) {
                requestPhoneStatePermission();
            } else {
                showSettingsSnackBar();
            }
        }
    }

    /**
     * Removes the fragment tagged "error_dialog" when one exists, and only while in the
     * foreground.
     */
    protected void dismissErrorDialog() {
        if (inForeground) {
            final MessageDialogFragment messageDialogFragment = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("error_dialog");
            if (messageDialogFragment != null) {
                messageDialogFragment.dismiss();
            }
        }
    }

    protected void showErrorDialog(String errorMessage, boolean finishActivity) {
        // Any existing error dialog is dismissed first so the new one replaces it.
        dismissErrorDialog();
        if (inForeground) {
            DialogHelper.showErrorDialogWithListener(errorMessage, true, this, this, finishActivity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TimerManager.getInstance().getTimer("Login").start();

        if (loginHandler != null && !loginHandler.isRunning()) {
            loginHandler.run();
        } else if (resultPending) {
            resultPending = false;
            if (flowCallback != null) {
                flowCallback.resume();
            }
        } else if (flowCallback != null && initStep != 0) {
            launchActivity(initStep, flowCallback);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_permission_checked", permissionChecked);
    }

    @Override
    public void onResult(int resultCode, Object obj) {
        TimerManager.getInstance().getTimer("Login").stop();
        AppLogger.debugWithTag(TAG,"onSuccess : Time cost of login flow:" + TimerManager.getInstance().getTimer("Login").getElapsedTime());
        SdkContextHolder.getInstance().notifyLoginSuccess();

        SdkContextHolder.getInstance().notifyLoginComplete();
        finishLoginSuccess();
        checkAppUpdate();
    }

    private void checkAppUpdate() {
        // The update check runs only when the application implements SdkContextListener, enables
        // the check, and no compliance violation intent is recorded.
        if ((getApplicationContext() instanceof SdkContextListener) && ((SdkContextListener)getApplicationContext()).isAppUpdateCheckEnabled() && !isComplianceViolationShown()) {
            AppUpdateManager.checkForUpdates(status -> AppLogger.infoWithTag(TAG, "App update status is " + status));
        }
    }

    private boolean isComplianceViolationShown() {
        return ComplianceViolationActivity.getViolationIntent() != null;
    }

    /**
     * Sends 1001 once, then drops the receiver so a second call sends nothing.
     */
    private void sendEnrollmentDone() {
        if (enrollmentReceiver != null) {
            enrollmentReceiver.send(1001, null);
            enrollmentReceiver = null;
        }
    }

    private void setFailureResult(final LanriLorSDKException exception) {
        // The result code is the ordinal of the status-code enum, not its numeric code.
        setResult(Activity.RESULT_CANCELED, buildResultIntent(exception.getStatusCode().ordinal(), exception.getStatusCode().getMessage()));
    }

    /**
     * Does nothing unless onError recorded an error. The receiver is kept after sending 1000, so
     * onDestroy still sends 1001 later.
     */
    private void handleEnrollmentFailure() {
        if (enrollmentError != null) {
            AppLogger.infoWithTag(TAG, "Could not complete enrollment " + enrollmentError.getStatusCode());
            setFailureResult(enrollmentError);

            if (enrollmentReceiver != null) {
                AppLogger.infoWithTag(TAG, "Notify enrollment failure to SDKEnrollment handler");
                enrollmentReceiver.send(1000, null);
            }
            enrollmentError = null;
        }
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        String message;

        boolean finishActivity = true;
        switch (exception.getStatusCode()) {
            case SDK_CERT_PINNING_FAILED:
                message = getString(ResourceIdsR.certPinningFailedMessage);
                finishActivity = false;
                break;
            case SDK_SERVER_COMMUNICATION_FAILED:
                message = getString(ResourceIdsR.serverCommunicationFailedMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_NO_NETWORK:
                message = getString(ResourceIdsR.noNetworkMessage);
                finishActivity = false;
                break;
            case SDK_NO_ANCHOR_APP_FAILED:
                message = getString(ResourceIdsR.noAnchorAppMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE:
                message = getString(ResourceIdsR.initializationFailedMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_NOT_ABLE_TO_FETCH_SDK_SETTING:
                message = getString(ResourceIdsR.sdkSettingsFetchFailedMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_NOT_ABLE_TO_FETCH_APP_SETTING:
                message = getString(ResourceIdsR.appSettingsFetchFailedMessage);
                finishActivity = false;
                break;
            case TUNNEL_SDK_CONFIG_FETCH_ERROR:
                message = getString(ResourceIdsR.tunnelConfigFetchFailedMessage);
                break;
            case SDK_CONTEXT_EULA_FETCH_FAILED:
                message = getString(ResourceIdsR.eulaFetchFailedMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_MAG_FETCH_FAILED:
            case GATEWAY_FAILED_IN_CONFIGURING:
            case GATEWAY_INVALID_CONFIG:
            case GATEWAY_PROXY_NOT_ENABLED:
            case GATEWAY_PROXY_TYPE_NOT_SUPPORTED:
                // Gateway-related codes share one format string that embeds the numeric status
                // code.
                message = String.format(getString(ResourceIdsR.gatewayErrorFormat), exception.getStatusCode().getCode());
                break;
            case SDK_APP_NOT_SUPPORTED:
                message = getString(ResourceIdsR.appNotSupportedMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_URL_NOT_VALID:
                message = getString(ResourceIdsR.invalidUrlMessage);
                finishActivity = false;
                break;
            case SDK_CONTEXT_GROUP_VALIDATION_FAILED:
                message = getString(ResourceIdsR.groupValidationFailedMessage);
                finishActivity = false;
                break;
            case EMM_ACCESS_REQUIRED:
                dismissErrorDialog();
                showDialog(Type.INFO,
                        getString(ResourceIdsR.emmAccessRequiredTitle),
                        getString(ResourceIdsR.emmAccessRequiredMessage),
                        false);
                return;
            case SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT:
                if (inForeground) {
                    dismissErrorDialog();
                    // The wipe confirmation appears only in the foreground; otherwise the error is
                    // dropped.
                    DialogHelper.showWipeConfirmation(ClearReasonCode.APP_INITIALIZATION_FAILED, this);
                }
                return;
            default:
                // Unmapped codes show a generic message with the numeric code as text.
                message = getString(ResourceIdsR.unknownErrorFormat, String.valueOf(exception.getStatusCode().getCode()));
                finishActivity = false;
                break;
        }

        showErrorDialog(message, finishActivity);
        // Recorded so that cancel can later set the canceled result and notify the enrollment
        // receiver.
        enrollmentError = exception;
    }

    @Override
    public void onLoginProgress(final int totalLoginSteps, final int currentStep, final String currentStepName) {
        // Integer percentage; for example step 3 of 8 gives 300 / 8 = 37. The bar animates from
        // its current value to it over 300 ms.
        final int progress = (currentStep * 100) / totalLoginSteps;
        final Animation animation = new ProgressAnimation(progressBar, progressBar.getProgress(), progress);
        animation.setDuration(300);
        progressBar.startAnimation(animation);

        AppLogger.infoWithTag(TAG, String.format("login progress current handler:%s progress %d from %d", currentStepName, currentStep, totalLoginSteps));
    }

    @Override
    public void launchActivityWithData(int step, ResumeCallback flowCallback, Object data) {
        // Only records the step and callback here; the flow continues when the snackbar action's
        // activity returns through onActivityResult.
        AppLogger.debugWithTag(TAG, "getDetailsFromRemoteApp.");
        initStep = step;
        this.flowCallback = flowCallback;
        // Steps 8 and 9 need the other app's AuthMetaData; any other payload shows nothing and only
        // records the step.
        if ((step == 8
                || step == 9) && data instanceof AuthMetaData) {
            AuthMetaData authData = (AuthMetaData) data;
            showAskInitOtherAppSnackBar(step, authData.sourcePackage, authData.appName);
        }
    }

    @Override
    public void onDone() {
        // Both dialog outcomes rerun the chain, differing only in whether the user is marked as
        // having accepted.
        loginHandler.setUserAccepted(false);
        loginHandler.run();
    }

    @Override
    public void onSave() {
        loginHandler.setUserAccepted(true);
        loginHandler.run();
    }

    @Override
    public void cancel() {
        // Cancel turns a recorded error into the canceled result.
        handleEnrollmentFailure();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent clientData) {
        super.onActivityResult(requestCode, resultCode, clientData);
        if (resultCode == Activity.RESULT_OK) {
            enrollmentError = null;
            switch (requestCode) {
                case 2:
                case 3:
                case 5:
                    resultPending = true;
                    break;
                case 6:
                    // Step 6 chose the server by user input, which step 1 later passes to the
                    // authentication screen.
                    loginHandler.setServerSource(SDKDataModel.ServerSource.USER_INPUT);
                    resultPending = true;
                    break;
                case 12:
                    // Marks the external step done, then shares the step-13 handling.
                    loginHandler.setExternalStepCompleted(true);
                    // fall through
                case 13:
                    // With the SDK idle, the splash restarts from scratch and this instance
                    // finishes; otherwise control falls through to the success group.
                    if (!isSdkActive()) {
                        LoginSessionManager.startSplash(getApplicationContext());
                        finish();
                        break;
                    }
                    // the SDK is still active, continue like a successful step
                case 1:
                case 8:
                case 9:
                case 777:
                    AppLogger.debugWithTag(TAG, "onActivityResult: receive result from other app for success.");
                    resultPending = true;
                    loginHandler.setOtherAppSucceeded(true);
                    break;
            }
        } else if (resultCode == 100) {
            // The failed step is cleared so onResume doesn't relaunch it.
            initStep = 0;
            if (requestCode == 1 && clientData != null) {
                // Set here because this callback runs before onResume, and showErrorDialog shows
                // nothing unless inForeground is true.
                inForeground = true;
                showErrorDialog(clientData.getStringExtra("loginResult"), false);
            } else {
                // For any other step, or without data, the chain is told the step failed.
                loginHandler.setStepSucceeded(false);
            }
        } else {
            AppLogger.debugWithTag(TAG, "onActivityResult: receive cancel for other activity.");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are removed and the timer stopped, so paused time isn't counted. onResume
        // restarts the timer.
        dismissErrorDialog();
        TimerManager.getInstance().getTimer("Login").stop();

        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Sends 1001 before teardown so the enrollment caller always hears that the splash ended.
        sendEnrollmentDone();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The enrollment receiver is read first, from the launching intent.
        super.onCreate(savedInstanceState);
        readEnrollmentReceiver();

        ActionBar action = getSupportActionBar();
        if (action != null) {
            action.hide();
        }

        TimerManager.getInstance().createTimer("Login");
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        logoView = (ImageView) findViewById(MenuIds.logo);
        progressBar = (ProgressBar) findViewById(MenuIds.progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        // Restores whether the permission was already requested, so the denial path after
        // recreation matches the one before.
        if (savedInstanceState != null) {
            permissionChecked = savedInstanceState.getBoolean("is_permission_checked", false);
        }

        // The chain is built only for an application implementing SdkContextListener; otherwise
        // loginHandler stays null and onResume skips it.
        if (getApplicationContext() instanceof SdkContextListener) {
            loginHandler = new LoginSplashChain(this, this, (SdkContextListener) getApplicationContext(), this);
            startLoginFlow(loginHandler, loginHandler.getFinalSuccessCallback());
        }
    }

    private void readEnrollmentReceiver() {
        Intent intent = getIntent();
        if (intent != null) {
            enrollmentReceiver = intent.getParcelableExtra("SDKEnrollmentReceiver");
        }
    }

    protected void startLoginFlow(LoginSplashChain chain, final SdkContextController.ResultCallback onFinalSuccess) {
        // Casts the application context to SsoRegistrationHost, so the application must implement
        // that too. This only installs the handlers, ending with onFinalSuccess; the chain first
        // runs from onResume because it isn't running yet.
        SsoRegistration.SsoRegistrationHost activity = (SsoRegistration.SsoRegistrationHost)this.getApplicationContext();
        chain.setHandlerChain(activity.getEventHandlers(onFinalSuccess));
    }

    /**
     * Acts only in the foreground; otherwise initStep stays set and onResume tries again. Step 7
     * validates the SSO session and resumes unless authentication is in progress. Step 4 ends the
     * session with a passcode prompt and resumes only when the broker app isn't available. Every
     * foreground branch clears initStep.
     */
    private void handleSsoSession(int value) {
        if (inForeground) {
            if (value == 7) {
                if (SsoSessionReturnCode.AUTH_IN_PROGRESS == SDKManager.validateSSOSession(this)) {
                    initStep = 0;
                } else {
                    flowCallback.resume();
                    initStep = 0;
                }
            } else if (SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE == SDKManager.endSSOSessionAndPromptPasscod(this)) {
                flowCallback.resume();
                initStep = 0;
            } else {
                initStep = 0;
            }
        }
    }

    /**
     * Reads the data model from Koin and opens the server-URL screen when the flow starts with
     * ServerDetails, otherwise the email-validation screen.
     */
    public Intent createStartIntent() {
        SDKDataModel dataModel = KoinJavaComponent.get(SDKDataModel.class);
        final Intent intent;

        if (dataModel.getLoginFlowStart() == LoginFlowStartActivity.ServerDetails) {
            intent = new Intent(this, SDKServerURLActivity.class);
        } else {
            intent = new Intent(this, SDKEmailValidationActivity.class);
        }
        return intent;
    }
}
