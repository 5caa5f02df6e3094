package com.lanrilor.login.ui.session;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.PolicyWrapper;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.configuration.TypedSettingsAccess;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.PasscodeStore;

/**
 * Exposes the SDK login settings, passcode policy and passcode history
 * to the login screens.
 */
public class LoginSessionAdapter implements PasscodeStore {

	private Context context;
	private PolicyWrapper policy;
	private PasscodeHistoryTracker historyTracker;

	public LoginSessionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Prefers the notifier's cached pin token and falls back to the token the pin store's current
	 * values describe when it is null. The
	 * context must implement UnifiedPinComponents or the cast throws ClassCastException.
	 */
	private PinToken getPinSettings() {
		PinToken pinToken = ((UnifiedPinComponents) context).getNotifier()
				.getCachedToken();
		if (pinToken == null) {
			pinToken = ((UnifiedPinComponents) context).getNotifier()
					.createCurrentToken();
		}
		return pinToken;
	}

	@Override
	public int getPasscodeLifetime() {
		return getPolicyWrapper().getWarningDays();
	}

	@Override
	public int getUnlockAttempts() {
		return getLoginSettings().getAttemptCount();
	}

	@Override
	public int getPasscodeRetries() {
		return getLoginSettings().getAuthType();
	}

	/**
	 * Every call fetches the settings instance again from the current pin token and SDK
	 * configuration, so a changed token is picked up on the next call.
	 */
	@Override
	public SdkLoginSettings getLoginSettings() {
		return SdkLoginSettings.getInstance(getPinSettings(),
				getSdkSettings(), context);
	}

	@Override
	public PasscodeComplianceChecker getComplianceChecker() {
		return getLoginSettings().getCredentialInfo();
	}

	/**
	 * Enabling also restarts the timeout from the current time; disabling leaves the timeout
	 * unchanged.
	 */
	@Override
	public void setUserAuthenticated(boolean enabled) {
		getLoginSettings().setSsoEnabled(enabled);
		if(enabled) {
			getLoginSettings().setTimeout(TokenBundles.getCurrentTime(), true);
		}
	}

	@Override
	public int getMaxAttempts() {
		return getLoginSettings().getBiometricMode();
	}

	/**
	 * Fetched once and cached, so later changes on the login manager's side are not reflected in
	 * this adapter.
	 */
	@Override
	public PasscodeHistoryTracker getHistoryTracker() {
		if (historyTracker == null) {
			historyTracker = getLoginSettings().getUiCache();
		}
		return historyTracker;
	}

	@Override
	public AuthMetaData authenticatePasscode(char[] passcode, int createdBy) {
		return getLoginSettings().createSessionFor(passcode, createdBy);
	}

	/**
	 * Cached after the first lookup in the same way as the history tracker.
	 */
	@Override
	public PolicyWrapper getPolicyWrapper() {
		if (policy == null) {
			policy = getLoginSettings().getPolicies();
		}
		return policy;
	}

	@Override
	public boolean isSessionActive() {
		return getLoginSettings().isLocked();
	}

	@Override
	public void setUnlockAttempts(int count) {
		getLoginSettings().setAttemptCount(count);
	}

	@Override
	public int getAttemptLimit() {
		return getPolicyWrapper().getMaxLength();
	}

	/**
	 * Reads the configuration from the global SDK context holder on each call.
	 */
	public TypedSettingsAccess getSdkSettings() {
		return SdkContextHolder.getSdkContext()
				.getSdkConfiguration();
	}

}
