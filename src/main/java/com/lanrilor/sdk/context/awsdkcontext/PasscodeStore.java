/*
 * Defines what PasscodeHelper reads and writes for passcode policy, attempt counters, session
 * settings and authentication state. The helper keeps no counts of its own, so an implementation
 * decides where they are stored.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import com.lanrilor.login.PolicyWrapper;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.login.ui.session.PasscodeComplianceChecker;
import com.lanrilor.login.ui.session.PasscodeHistoryTracker;

public interface PasscodeStore {
    AuthMetaData authenticatePasscode(char[] passcode, int mode);

    PasscodeComplianceChecker getComplianceChecker();

    PasscodeHistoryTracker getHistoryTracker();

    SdkLoginSettings getLoginSettings();

    int getMaxAttempts();

    int getPasscodeLifetime();

    int getPasscodeRetries();

    PolicyWrapper getPolicyWrapper();

    int getUnlockAttempts();

    boolean isSessionActive();

    int getAttemptLimit();

    void setUnlockAttempts(int attempts);

    void setUserAuthenticated(boolean authenticated);
}
