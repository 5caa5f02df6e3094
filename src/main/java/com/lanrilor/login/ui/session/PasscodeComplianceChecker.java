/*
 * Keeps the metadata of the stored passcode and decides whether it still meets a policy; with no
 * metadata, the mode reads as -1 and the passcode counts as compliant.
 */
package com.lanrilor.login.ui.session;

import com.lanrilor.login.PolicyWrapper;
import com.lanrilor.login.ui.model.PasscodeMetadata;

/**
 * Holds the metadata of the stored passcode and checks it against a
 * passcode policy.
 */
public class PasscodeComplianceChecker {

	private PasscodeMetadata passcodeMetadata;

	public PasscodeComplianceChecker(PasscodeMetadata details) {
		this.passcodeMetadata = details;
	}

	public PasscodeMetadata getPasscodeMetadata() {
		return passcodeMetadata;
	}

	public int getPasscodeMode() {
		return passcodeMetadata != null ? passcodeMetadata.passcodeMode : -1;
	}

	public boolean isWithinPolicy(PolicyWrapper policy) {
		if (passcodeMetadata != null) {
			int mode = passcodeMetadata.passcodeMode;
			boolean simple = passcodeMetadata.allowSimple;
			int complexity = passcodeMetadata.length;
			long timestamp = passcodeMetadata.setTime;

			long validity = policy.getTimestamp();

			boolean isCompliant = true;
			int complexCharsNumber = passcodeMetadata.complexCharsNumber;
			// age of the passcode in whole days
			int age = (int) ((System.currentTimeMillis() - timestamp) / 86400000L);

			// Any one condition fails the passcode. For example, a passcode set ten days ago under
			// a validity of 7 has age 10 >= 7, while a validity of 0 or less never expires it.
			if ((mode == 1
					&& policy.getWarningDays() != 1)
					|| (simple && !policy.isEnabled())
					|| complexity < policy.getComplexity()
					|| (validity > 0 && age >= validity)
					|| (complexCharsNumber < policy.getHistoryCount())) {
				isCompliant = false;
			}

			return isCompliant;
		} else {
			return true;
		}
	}

}
