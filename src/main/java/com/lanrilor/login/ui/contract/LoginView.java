/*
 * View contract for login screens: loading state, titled messages and data-clear reasons.
 */
package com.lanrilor.login.ui.contract;

import com.lanrilor.sdk.shareddevice.ClearReasonCode;

public interface LoginView
{
    void showLoading();
    void showMessage(String message, String title);
    void onClearReason(ClearReasonCode clearReasonCode);
}
