package com.lanrilor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrilor.login.x.LoginSessionManager;
import com.lanrilor.sdk.LanriLorSDKException;

@Deprecated
public class LegacyLoginController {

    private LoginSessionManager loginManager;

    public LegacyLoginController(Context context) {
        // Holds the instance returned for this context, so all controllers built from it act on
        // the same login session.
        loginManager = LoginSessionManager.getInstance(context);
    }

    public boolean isSessionValid() throws LanriLorSDKException {
        return loginManager.isSessionValid();
    }

    public boolean isLocked() {
        return loginManager.isLocked();
    }

    public boolean checkAuthState() {
        return loginManager.checkAuthState();
    }

    public void refreshSession() {
        loginManager.refreshSession();
    }

    public void startLogin(Activity activity) {
        loginManager.startLogin(activity);
    }

    public void lockDevice() {
        loginManager.lockDevice();
    }

    public void setAutoLogin(boolean autoLogin) {
        loginManager.setAutoLogin(autoLogin);
    }

    public void setBiometricEnabled(boolean enable) {
        loginManager.setBiometricEnabled(enable);
    }

    public void setSsoEnabled(boolean enabled) {
        loginManager.setSsoEnabled(enabled);
    }

    public void startUnlock(Activity activity) {
        loginManager.startUnlock(activity);
    }

    /**
     * Pass every activity result through, since the manager decides which request codes belong to
     * a login or unlock flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity){
        loginManager.onActivityResult(requestCode, resultCode, data, activity);
    }
}
