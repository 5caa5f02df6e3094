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
import com.lanrilor.sdk.context.awsdkcontext.ComplianceLogger;

/**
 * Exposes the SDK login settings, passcode policy and passcode history
 * to the login screens.
 */
public class LoginSessionAdapter implements ComplianceLogger {

	private Context context;
	private PolicyWrapper policy;
	private PasscodeHistoryTracker historyTracker;

	public LoginSessionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Prefers the notifier's pin token and falls back to the fallback token when it is null. The
	 * context must implement UnifiedPinComponents or the cast throws ClassCastException.
	 */
	private PinToken getPinSettings() {
		PinToken pinToken = ((UnifiedPinComponents) context).getNotifier()
				.getPinToken();
		if (pinToken == null) {
			pinToken = ((UnifiedPinComponents) context).getNotifier()
					.getFallbackPinToken();
		}
		return pinToken;
	}

	@Override
	public int getPolicyFlags() {
		return getPolicy().getWarningDays();
	}

	@Override
	public int getMaxAttempts() {
		return getLoginManager().getAttemptCount();
	}

	@Override
	public int getSettingsMode() {
		return getLoginManager().getAuthType();
	}

	/**
	 * Every call fetches the settings instance again from the current pin token and SDK
	 * configuration, so a changed token is picked up on the next call.
	 */
	@Override
	public SdkLoginSettings getLoginManager() {
		return SdkLoginSettings.getInstance(getPinSettings(),
				getSdkSettings(), context);
	}

	@Override
	public PasscodeComplianceChecker getComplianceChecker() {
		return getLoginManager().getCredentialInfo();
	}

	/**
	 * Enabling also resets the timeout to the default token bundle; disabling leaves the timeout
	 * unchanged.
	 */
	@Override
	public void setPasscodeEnabled(boolean enabled) {
		getLoginManager().setSsoEnabled(enabled);
		if(enabled) {
			getLoginManager().setTimeout(TokenBundles.getDefault(), true);
		}
	}

	@Override
	public int getOfflineAttempts() {
		return getLoginManager().getBiometricMode();
	}

	/**
	 * Fetched once and cached, so later changes on the login manager's side are not reflected in
	 * this adapter.
	 */
	@Override
	public PasscodeHistoryTracker getHistoryTracker() {
		if (historyTracker == null) {
			historyTracker = getLoginManager().getUiCache();
		}
		return historyTracker;
	}

	@Override
	public AuthMetaData getAuthMetaData(char[] passcode, int createdBy) {
		return getLoginManager().createSessionFor(passcode, createdBy);
	}

	/**
	 * Cached after the first lookup in the same way as the history tracker.
	 */
	@Override
	public PolicyWrapper getPolicy() {
		if (policy == null) {
			policy = getLoginManager().getPolicies();
		}
		return policy;
	}

	@Override
	public boolean isAuthenticated() {
		return getLoginManager().isLocked();
	}

	@Override
	public void setOfflineAttempts(int count) {
		getLoginManager().setAttemptCount(count);
	}

	@Override
	public int getMinLength() {
		return getPolicy().getMaxLength();
	}

	/**
	 * Reads the configuration from the global SDK context holder on each call.
	 */
	public TypedSettingsAccess getSdkSettings() {
		return SdkContextHolder.getSdkContext()
				.getSdkConfiguration();
	}

}
