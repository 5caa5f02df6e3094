/*
 * Activity contract: SDK activity state plus an error display callback.
 */
package com.lanrilor.login.ui.fragments;

import com.lanrilor.login.ui.activity.SdkActivityState;

public interface PasscodeCallbacks extends SdkActivityState {
    void showError(int errorCode);
}
