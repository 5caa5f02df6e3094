/*
 * Drives the passcode screen by delegating to a PasscodeHelper built over a LoginSessionAdapter on
 * the application context, plus a few direct reads from that adapter. The context passed to the
 * constructor must implement PinValidator. The application context must implement
 * UnifiedPinComponents, because the adapter casts it when it loads settings. getStatusMessage
 * turns an integer failure mode into display text and picks a phone or tablet wording where the
 * message differs.
 */
package com.lanrilor.login.ui.presenter;

import android.content.Context;

import com.lanrilor.core.ResourceIdsP;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.ui.contract.PinValidator;
import com.lanrilor.login.ui.session.LoginSessionAdapter;
import com.lanrilor.sdk.context.awsdkcontext.PasscodeStore;
import com.lanrilor.sdk.context.awsdkcontext.PasscodeHelper;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback;
import com.lanrilor.util.DeviceUtil;

/**
 * Presenter that handles the user's passcode actions for the passcode
 * screen.
 */
public class PasscodeScreenPresenter extends SDKAuthBasePresenter {

	private PasscodeHelper passcodeManager;
	private PinValidator view;
	private PasscodeStore sessionAdapter;
	/**
	 * Starts true and is cleared only when DeviceUtil reports a phone, comparing the type names
	 * while ignoring case, so any other device type gets the tablet wording.
	 */
	private boolean isTablet = true;

	public PasscodeScreenPresenter(Context context) {
		super(context.getApplicationContext());
		sessionAdapter = new LoginSessionAdapter(context.getApplicationContext());
		passcodeManager = new PasscodeHelper(sessionAdapter);
		view = (PinValidator) context;
		if (DeviceUtil.getDeviceType(context).toString()
				.equalsIgnoreCase(DeviceUtil.DeviceType.PHONE.toString())) {
			isTablet = false;
		}
	}

	public int getAttemptsLeft() {
		return passcodeManager.getPasscodeMode();
	}

	public int getMaxAttempts() {
		return passcodeManager.getMaxAttempts();
	}

	public int getTimeoutMinutes() {
		return passcodeManager.getPasscodeLifetime();
	}

	public int validatePasscode(char[] password, Context context) {
		return passcodeManager.validatePasscode(password, context);
	}

	public boolean isPasscodeRequired() {
		return sessionAdapter.isSessionActive();
	}

	public boolean isPasscodeEnabled() {
		return passcodeManager.isPasscodeRequired();
	}

	public void resetPasscodeSession() {
		passcodeManager.onUnlockSuccess();
	}

	public void setAuthRequired(boolean b) {
		passcodeManager.setUserAuthenticated(b);
	}

	/**
	 * Both passcode methods return the helper's integer result unchanged and pass the callback,
	 * mode flag and context straight through.
	 */
	public int changePasscode(char[] oldpwdChars, char[] newpwdChars,
			ResultCallback resultCallback, int flag, Context context) {
		return passcodeManager.handlePasscodeEntry(oldpwdChars, newpwdChars, resultCallback,
				flag, context);
	}

	public int submitPasscode(char[] passcode, ResultCallback resultCallback,
			int passcode_update_mode, Context context, boolean waitForData) {
		return passcodeManager.authenticate(passcode, resultCallback,
				passcode_update_mode, context, waitForData);
	}

	/**
	 * Returns the message for the given failure mode, or null if there is
	 * none.
	 */
	public String getStatusMessage(int failMode, Context context) {
		// Every case that breaks out of the switch assigns a resource id, so the final getString
		// never sees the initial zero.
		int errorMessage = 0;
		switch (failMode) {
		case 0:
			errorMessage = ResourceIdsR.passcodeIncorrect;
			break;
		case 1:
			errorMessage = ResourceIdsR.passcodeMismatch;
			break;
		case 3:
			errorMessage = isTablet ? ResourceIdsR.passcodeStatusTablet
					: ResourceIdsR.passcodeStatusPhone;
			break;
		case 4:
		case 6:
			// The remaining count is the attempt limit minus the attempts used. With 5 and 2 the
			// plural message shows 3, and a negative result is passed on as is.
			int attempts = sessionAdapter.getUnlockAttempts();
			int remainders = sessionAdapter.getAttemptLimit() - attempts;
			return context.getResources().getQuantityString(
					ResourceIdsP.remainingAttempts, remainders, remainders);
		case 7:
			errorMessage = ResourceIdsR.passcodeNotAllowed;
			break;
		case 8:
			errorMessage = ResourceIdsR.passcodeExpired;
			break;
		case 12:
			// The maximum-length message is always formatted with the fixed value 512.
			return String.format(context.getString(ResourceIdsR.passcodeMaxLength),
					512);
		case 11:
			int blockedZero = ResourceIdsR.passcodeBlocked;
			return context.getString(blockedZero);
		// Modes 2 and 9 feed a policy value from the adapter's PolicyWrapper into the format:
		// getComplexity for the minimum-length text and getHistoryCount for the complex-characters
		// text.
		case 2:
			return context.getString(ResourceIdsR.passcodeMinLength, sessionAdapter
					.getPolicyWrapper().getComplexity());
		case 9:
			return context.getString(ResourceIdsR.passcodeMinComplexChars, sessionAdapter
					.getPolicyWrapper().getHistoryCount());
		// Modes 5 and 10, negative values and anything above 12 return null, so callers must
		// handle a missing message.
		default:
			return null;
		}
		return context.getString(errorMessage);
	}

	public void clearSession() {
		passcodeManager.clearState();
	}

	public int getAttemptCount() {
		return passcodeManager.evaluateFailure();
	}

}
