/*
 * Callbacks for splash login errors, busy-state changes and step changes.
 */
package com.lanrilor.login.ui.activity;

import com.lanrilor.sdk.LanriLorSDKException;

public interface SplashEventListener {
    void onLoginError(final LanriLorSDKException e);

    void onBusyChanged(boolean isBusy);

    void onStepChanged(int taskStep);
}
