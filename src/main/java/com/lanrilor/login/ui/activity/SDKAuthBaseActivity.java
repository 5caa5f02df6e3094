/*
 * Base for the login screens' authentication activities. onCreate marks the window secure, gets
 * the session manager and starts a security-provider update, whose result arrives in
 * onProviderInstalled or onProviderInstallFailed. onResume runs a fixed chain of checks and stops
 * at the first that applies: a wipe when failed attempts reach the limit, early success for a
 * launch from another app, forced authentication, a restart when the SDK is unconfigured, an early
 * finish while auth is pending, and an SSO-only session check. If authentication is required, the
 * screen stays for the subclass. showLoading is the success exit; subclasses supply authFlowHelper
 * and isAuthenticationRequired.
 */
package com.lanrilor.login.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.DialogHelper;
import com.lanrilor.login.biometric.BiometricResultCallback;
import com.lanrilor.login.branding.BrandingApplier;
import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.login.ui.contract.LoginView;
import com.lanrilor.login.ui.fragments.MessageResourceDialogFragment;
import com.lanrilor.login.ui.presenter.SDKAuthBasePresenter;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SDKAction;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.PackageUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

public abstract class  SDKAuthBaseActivity extends SDKLoginBaseActivity implements LoginView, ProviderInstaller.ProviderInstallListener, BiometricResultCallback {

	private static final String TAG = "SDKAuthBaseActivity";
	/**
	 * Presenter assigned by subclasses. clearAppData and onResult dereference it, so it must be
	 * set before either can run.
	 */
	protected SDKAuthBasePresenter authFlowHelper;
	protected LoginSessionManager loginManager;
	/**
	 * Resolved from the Koin container when the instance is constructed, before onCreate runs.
	 */
	protected SDKDataModel sdkDataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);

	private AlertDialog attemptDialog;
	/**
	 * Static, so every instance shares it. isPasscodeChangeRequest treats 0 as no pending request
	 * and needs the intent extra to equal it exactly.
	 */
	protected static long passcodeChangeRequestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginManager = LoginSessionManager.getInstance(getApplicationContext());

		// FLAG_SECURE keeps the window content out of screenshots and the recent-apps thumbnail.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		// This activity is passed as the listener, so the update outcome comes back through
		// onProviderInstalled or onProviderInstallFailed.
		PackageUtils.installProviderIfNeeded(getApplicationContext(), this);
	}

	private void dismissAttemptDialog() {
		// Both the countdown's onFinish and onPause call this, so a dialog that was never created
		// or is already closed is skipped.
		if (attemptDialog != null && attemptDialog.isShowing()) {
			attemptDialog.dismiss();
		}
	}

	@Override
	public void onBrandingReady(BrandingApplier brandingApplier) {

	}

	@Override
	public boolean isAuthFlowEnabled() {
		return true;
	}

	/**
	 * @return False if only the SSO session has to be checked on resume, True otherwise.
	 */
	protected abstract boolean isAuthenticationRequired();

	/**
	 * When started by another AW app and the key store is not ready, returns success right away
	 * if the pin store is not unlocked or the cached token is complete and enabled.
	 */
	private boolean handleIntentFromOtherApp(){

		// Return if keystore ready
		if (((UnifiedPinComponents) getApplicationContext()).getPinStore().isKeyReady()) {
			// Returning false lets onResume go on with its remaining checks.
			return false;
		}

		if (getIntent() != null && getIntent().getBooleanExtra("init_result_from_other_aw_app", false) ) {
			AppLogger.debugWithTag(TAG, "handleIntentFromOtherApp: started by other AW app.");

			PinToken cachedToken = ((UnifiedPinComponents)getApplicationContext()).getNotifier().getCachedToken();
			// Success needs a pin store without data, or a cached token that is complete and has its
			// passcode set. A null token with a store holding data gives false.
			boolean isPinSetAndClear = !((UnifiedPinComponents) getApplicationContext()).getPinStore().getStore().hasData()
					|| (cachedToken != null && cachedToken.isComplete() && cachedToken.getMetadata().isPasscodeSet);
			if (isPinSetAndClear) {
				showLoading();
				return true;
			}
		}
		return false;
	}

	/**
	 * Clear app's data if the number of failed attempts exceeds the limit.
	 *
	 * @return true if data is cleared, false otherwise.
	 */
	private boolean clearIfAttemptsExceeded() {
		int attemptLimit = sdkDataModel.getAttemptLimit();
		int noAttempts = sdkDataModel.getFailedAttempts();

		// A limit of 0 or less turns the wipe off. For example, a limit of 5 with 5 failed
		// attempts clears data, while 4 failed attempts does not.
		if (attemptLimit > 0 && noAttempts >= attemptLimit) {
			clearAppData();
			return true;
		}

		return false;
	}

	private void restartApp() {
		// The launch intent is null when the package declares no launcher activity, and then
		// nothing is started.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			return;
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Called to clear app data.
	 */
	protected void clearAppData() {
		AppLogger.verboseWithTag(TAG, "SITHClearing app data");
		// The progress dialog is skipped when the activity is not in the foreground, but the
		// presenter still clears data.
		showProgressDialog(ResourceIdsR.resourceA);
		authFlowHelper.clearAppData();
	}

	public boolean isAuthenticationForced() {
		return (getIntent() != null && getIntent().getBooleanExtra("force_auth", false));
	}

	protected boolean isPasscodeChangeRequest() {
		Intent intent = getIntent();
		// Requires all of these: an intent, a nonzero stored id, an action equal to the package
		// name plus the CHANGE_PASSCODE suffix, and an extra equal to the stored id. With a stored
		// id of 42, an extra of 42 gives true. A missing extra is rejected by hasExtra before the
		// 0 default is compared.
		return intent != null
				&& passcodeChangeRequestId != 0
				&& (getApplicationContext().getPackageName() + ".login.SDKPasscodeActivity.CHANGE_PASSCODE").equals(intent
				.getAction()) && intent.hasExtra("change_pascode_request_extra")
				&& passcodeChangeRequestId == intent.getLongExtra("change_pascode_request_extra", 0);
	}

	/**
	 * Shows a popup counting down ten seconds, then dismisses it.
	 */
	protected void showOneAttemptRemainingPopup() {
		if (!inForeground) {
			return;
		}

		AppLogger.verboseWithTag(TAG, "SITHOne attempt remaining popup shown");
		// A new dialog replaces the field on each call, and its first message shows 10.
		attemptDialog = new AlertDialog.Builder(this).create();
		attemptDialog.setMessage(getString(ResourceIdsR.resourceLowerP1, 10));
		attemptDialog.show();
		attemptDialog.setCancelable(false);

		// Runs for 10000 ms with 1000 ms ticks. onTick shows the whole seconds left, so 7400 ms
		// displays 7. Ticks update whichever dialog the field holds at that moment.
		new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				attemptDialog.setMessage(getString(ResourceIdsR.resourceLowerP1, millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				dismissAttemptDialog();
			}
		}.start();
	}

	public void showProgressDialog(int resId_message) {
		if (!inForeground) {
			return;
		}

		// Any earlier dialog is removed first, so only one fragment is registered under
		// "progress_dialog".
		dismissProgressDialog();
		FragmentManager fts = getSupportFragmentManager();
		MessageResourceDialogFragment messageResourceDialogFragment = MessageResourceDialogFragment.newInstance(resId_message);
		messageResourceDialogFragment.show(fts, "progress_dialog");
	}

	public void dismissProgressDialog() {
		// Outside the foreground the dismiss is skipped, so a dialog left up stays until a later
		// call made in the foreground.
		if (!inForeground) {
			return;
		}

		MessageResourceDialogFragment progressDialog = (MessageResourceDialogFragment) getSupportFragmentManager().findFragmentByTag("progress_dialog");
		if (progressDialog != null) {
			Activity activity = progressDialog.getActivity();
			// The dialog is dismissed only while its host activity is attached and not finishing.
			if (activity != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void showLoading() {
		AppLogger.debugWithTag(TAG, "onSDKAuthSuccess: return onSDKAuthSuccess to onActivityResult.");

		// Stores wall-clock time minus time since boot. For example, 1,000,000 and 400,000 give
		// 600,000, and adding a later elapsedRealtime reading turns it back into wall-clock time.
		SdkContextHolder.getInstance().getSettingsPreferences().edit()
				.putLong("delta_between_realtime_elapsedtime", System.currentTimeMillis() - SystemClock.elapsedRealtime()).apply();

		SdkContextHolder.getInstance().getStateManager().publishAction(SDKAction.AUTHENTICATION_SUCCESS);

		SecureWiper.wipe(101);
		// The result and finish come after success is published, so the caller sees RESULT_OK only
		// once the state manager has the action.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void showMessage(String title, String message) {
		if (!inForeground) {
			return;
		}

		DialogHelper.showErrorInfoDialog(title, message, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When a failure occurs and the number of attempts exceeds, clear the application data.
		if (clearIfAttemptsExceeded()) {
			return;
		}
		if (handleIntentFromOtherApp()) {
			AppLogger.debugWithTag(TAG, "onResume: handleIntentFromOtherApp is true, finish itself return onSuccess.");
			return;
		} else if (isAuthenticationForced()) {
			AppLogger.debugWithTag(TAG, "onResume: isAuthenticationForced is true, finish itself return onSuccess.");
			return;
		}else if (!sdkDataModel.isConfigured()) {
			// finishAffinity closes this task's activities, then restartApp launches the app's
			// entry activity again.
			androidx.core.app.ActivityCompat.finishAffinity(this);
			restartApp();
			return;
		} else if (SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE
				&& sdkDataModel.shouldMoveToBack()
				&& sdkDataModel.hasPendingAuth()
				&& !isPasscodeChangeRequest()
				&& !sdkDataModel.isAuthBypassed()
				&& !TokenBundles.isResultFromOtherApp(getIntent())) {
			// Reached only when all six conditions hold: the SDK is not IDLE, the model wants to
			// move to the back, auth is pending, this is not a passcode change, auth is not
			// bypassed, and the intent is not a result from another app.
			setResult(RESULT_OK);
			finish();
			return;
		}
		else if (!isAuthenticationRequired()) {
			// Only the SSO session is checked. An invalid session restarts the app, and an
			// LanriLorSDKException is only logged.
			try {
				if (!loginManager.isSsoSessionValid()) {
					restartApp();
				}
			} catch (LanriLorSDKException e) {
				AppLogger.warnWithTagAndThrowable(TAG, "onResume: ", e);
			}
			return;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The countdown timer keeps running after pause. Its later onFinish finds the dialog not
		// showing and does nothing.
		dismissAttemptDialog();
	}

	/**
	 * Shows the wipe confirmation for the given reason.
	 *
	 * @param reasonCode Code enum
	 */
	@Override
	public void onClearReason(ClearReasonCode reasonCode) {
		if (!inForeground) {
			return;
		}

		// The progress dialog is removed before the wipe confirmation, so the two are not stacked.
		dismissProgressDialog();
		DialogHelper.showWipeConfirmation(reasonCode, this);
	}

	@Override
	public boolean onResult(boolean biometricAuthSucceeded) {
		if (biometricAuthSucceeded) {
			AppLogger.debug("Biometric auth succeeded");
			// A biometric success leads to showLoading only if initializeSdk returns true. A
			// failed init returns false, the same as a failed biometric check.
			if (authFlowHelper.initializeSdk()) {
				showLoading();
				return true;
			}
		} else {
			AppLogger.debug("Biometric auth failed");
		}
		return false;
	}

	@Override
	public void onProviderInstalled() {
	}

	@Override
	public void onProviderInstallFailed(int errorCode, Intent intent) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		if (availability.isUserResolvableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to install/update/enable Google Play services.
			availability.showErrorDialogFragment(
					this,
					errorCode,
					1);
		} else {
			AppLogger.errorWithTag(TAG, "Failed to check security provider for update");
		}
	}

	@Override
	public void onBackPressed() {
		// With one back-stack entry left, popping it would leave an empty container, so the task
		// goes to the back or the activity finishes instead. Counts of zero or two and more fall
		// through to the default handling.
		boolean isLastFragment = getSupportFragmentManager().getBackStackEntryCount() == 1;
		if (isLastFragment) {
			if (sdkDataModel.shouldMoveToBack()) {
				moveTaskToBack(true);
			} else {
				finish();
			}
			return;
		}
		super.onBackPressed();
	}
}
