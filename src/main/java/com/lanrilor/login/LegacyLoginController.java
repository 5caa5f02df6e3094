/*
 * Adapts an older login API onto the shared LoginSessionManager, fetched once in the constructor,
 * with each method forwarding straight to one manager call. Several calls map onto manager methods
 * with other names, such as setBiometricEnabled driving setReady and startUnlock driving
 * launchByAuthType, so behaviour depends entirely on the manager.
 */
package com.lanrilor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.login.session.LoginSessionManager;
import com.lanrilor.sdk.LanriLorSDKException;

@Deprecated
public class LegacyLoginController {

    /**
     * The manager instance returned by LoginSessionManager.getInstance for the given context;
     * every method here delegates to it.
     */
    private LoginSessionManager loginManager;

    public LegacyLoginController(Context context) {
        loginManager = LoginSessionManager.getInstance(context);
    }

    public boolean isSessionValid() throws LanriLorSDKException {
        return loginManager.isSsoSessionValid();
    }

    public boolean isLocked() {
        // Reports locked whenever the manager has no valid session, the negation of
        // hasValidSession.
        return !loginManager.hasValidSession();
    }

    public boolean checkAuthState() {
        return loginManager.isStarted();
    }

    public void refreshSession() {
        loginManager.handleSessionExpired();
    }

    public void startLogin(Activity activity) {
        loginManager.startSession(activity);
    }

    public void lockDevice() {
        loginManager.lockSession();
    }

    public void setAutoLogin(boolean autoLogin) {
        // The auto-login flag is stored through the manager's started flag, which checkAuthState
        // reads back.
        loginManager.setStarted(autoLogin);
    }

    public void setBiometricEnabled(boolean enable) {
        loginManager.setReady(enable);
    }

    public void setSsoEnabled(boolean enabled) {
        loginManager.setSessionValid(enabled);
    }

    public void startUnlock(Activity activity) {
        loginManager.launchByAuthType(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity){
        loginManager.onActivityResult(requestCode, resultCode, data, activity);
    }
}
