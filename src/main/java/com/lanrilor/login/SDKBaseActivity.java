/*
 * Base activity that ties the SDK login delegate to the Android lifecycle and input stream. Each
 * lifecycle callback runs the framework step first and then the matching delegate step. Each input
 * dispatch notifies the delegate before normal dispatch, and listeners are attached in onStart and
 * detached in onStop. On resume it may start geofencing and, for subclasses that require login,
 * the login flow. A session expiry either revalidates the session or locks the device.
 */
package com.lanrilor.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrilor.geofencing.GeofencingManager;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.util.AppLogger;

public class SDKBaseActivity extends AppCompatActivity implements SDKBaseActivityDelegate.DelegateCallback {

    /**
     * A subclass may assign its own delegate before super.onCreate; otherwise onCreate builds the
     * default one. The other callbacks assume it is set.
     */
    protected SDKBaseActivityDelegate loginDelegate;

    @Override
    public void onSessionExpired(SDKBaseActivityDelegate sdkBaseActivityDelegate) {
        AppLogger.debugWithTag("SDKBaseActivity", "Login: timeout: timeout called on " + getClass().getName());
        if (sdkBaseActivityDelegate.getHelper() != null) {
            // A disconnected anchor app counts as an invalid session and leads to resumeHelper;
            // with a connected one, the expiry locks the device. Without a helper, expiry does
            // nothing.
            if (!isSessionValid()) {
                AppLogger.debug("Login: timeout: session is not valid, validating now");
                validateSession();
            } else {
                sdkBaseActivityDelegate.getHelper().lockDevice();
            }
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The delegate sees the event before the framework handles it, so it is notified whatever
        // super returns.
        loginDelegate.onTouchDown(event);
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        loginDelegate.onKeyDown(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        loginDelegate.onKeyUp(event);
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        loginDelegate.onGenericMotion(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        loginDelegate.onTouchUp(event);
        return super.dispatchTrackballEvent(event);
    }

    protected boolean isSessionValid() {
        return loginDelegate.isAnchorAppConnected();
    }

    protected void validateSession() {
        loginDelegate.resumeHelper();
    }

    /**
     * False here, so startFlow never runs unless a subclass overrides this to return true.
     */
    public boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loginDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onCreate");
        if (loginDelegate == null) {
            loginDelegate = new SDKBaseActivityDelegate(this);
        }
        loginDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onDestroy");
        loginDelegate.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loginDelegate.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onPause");
        loginDelegate.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // location permission request used by geofencing
            case 500:
                // An empty result array, which Android gives when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        GeofencingManager.getInstance().handleLocationState(true, this, true);
                    } else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        GeofencingManager.getInstance().notifySettingsRequired();
                    } else {
                        GeofencingManager.getInstance().handleLocationState(false, this, true);
                    }
                } else {
                    GeofencingManager.getInstance().handleLocationState(false, this, true);
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onResume");
        loginDelegate.onResume();
        // Geofencing starts only when authentication is active and the EnableGeofencing key under
        // GeofencingSettingsV2 is on. The SDKContext comes from the Koin container.
        if (loginDelegate.isAuthenticationActive()) {
            SDKContext sdkContext = org.koin.java.KoinJavaComponent.get(SDKContext.class);
            if (sdkContext.getAppConfiguration().isSettingEnabled("GeofencingSettingsV2", "EnableGeofencing")) {
                GeofencingManager.getInstance().start(this);
            }
        }
        // Checked on every resume, so a subclass that requires login restarts the flow each time
        // it returns to the foreground.
        if (requiresLogin()) {
            loginDelegate.startFlow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onStart");
        loginDelegate.attachListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.verboseWithTag("SDKBaseActivity", "SITHSDKBaseActivity onStop");
        loginDelegate.detachListeners();
    }
}
