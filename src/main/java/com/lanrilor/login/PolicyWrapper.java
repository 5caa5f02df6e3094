package com.lanrilor.login;

import com.lanrilor.login.ui.model.PasscodeSettingMetadata;

/**
 * The passcode policy (a {@link PasscodeSettingMetadata}) under the names its readers use.
 */
public class PolicyWrapper {

    private final PasscodeSettingMetadata policy;

    public PolicyWrapper(PasscodeSettingMetadata policy) {
        // A null policy becomes a default one, so the getters never dereference null.
        this.policy = policy != null ? policy : new PasscodeSettingMetadata();
    }

    public PolicyWrapper(int authenticationType, int passcodeMode, int maxFailedAttempts, int minPasscodeLength,
                         int minComplexChars, boolean allowSimple, long maxPasscodeAge, int passcodeHistoryLimit,
                         long passcodeTimeoutInMinutes) {
        this(new PasscodeSettingMetadata(authenticationType, passcodeMode, maxFailedAttempts, minPasscodeLength,
                minComplexChars, allowSimple, maxPasscodeAge, passcodeHistoryLimit, passcodeTimeoutInMinutes));
    }

    /**
     * The same instance the getters read, not a copy.
     */
    public PasscodeSettingMetadata getPolicy() {
        return policy;
    }

    /** The authentication type: 0 none, 1 passcode, 2 user name and password, 3 token. */
    public int getMinLength() {
        return policy.authenticationType;
    }

    /** The passcode mode (1 numeric, 2 alphanumeric). */
    public int getWarningDays() {
        return policy.passcodeMode;
    }

    /**
     * Returns the same value as getWarningDays.
     */
    public int getMode() {
        return policy.passcodeMode;
    }

    /**
     * Returns the maximum number of failed attempts.
     */
    public int getMaxLength() {
        return policy.maxFailedAttempts;
    }

    /** The minimum passcode length. */
    public int getComplexity() {
        return policy.minPasscodeLength;
    }

    /** The minimum number of complex characters. */
    public int getHistoryCount() {
        return policy.minComplexChars;
    }

    /** Whether simple passcodes are allowed. */
    public boolean isEnabled() {
        return policy.allowSimple;
    }

    /** The maximum passcode age in days; zero or less means no limit. */
    public long getTimestamp() {
        return policy.maxPasscodeAge;
    }

    /** How many earlier passcodes may not be used again. */
    public int getLockoutLimit() {
        return policy.passcodeHistoryLimit;
    }

    /** The passcode timeout in minutes. */
    public long getRotationPeriod() {
        return policy.passcodeTimeoutInMinutes;
    }
}
