/*
 * Runs the anchor-app step of the SDK setup chain. Unless the model's auth mode is "standAlone",
 * handle asks the helper to initialise the SDK manager and waits for onResult. onResult copies the
 * anchor app's secure-app password into the model when the model has no passcode yet, records the
 * anchor app version, and then continues the chain. In standalone mode the step is skipped. Errors
 * from the manager initialisation go to the external callback and do not continue the chain, while
 * errors while reading the password are only logged.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.anchor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.AbstractSDKBroadcastReceiver;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

/**
 *
 * Fetches the password from anchor app if not supplied by the user.
 *
 */
public class FetchPasswordHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback
{
    private SDKDataModel model;
    private SsoRegistration.SsoRegistrationHost host;
    private SdkContextController.ResultCallback callback;


    public FetchPasswordHandler (SsoRegistration.SsoRegistrationHost host, SdkContextController.ResultCallback callback) {
        this.host = host;
        this.callback = callback;

    }

    /**
     * Store current anchor app version.
     */
    public static void syncAnchorAppVersion(Context context) {
        // The value under this key is the last seen versionName of the enrolled anchor app; an
        // empty string is written when no anchor package is enrolled or the package is not
        // installed.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String anchorAppPackage = SDKManager.getCurrentEnrolledAnchorAppPackage(context);
        if ( anchorAppPackage.isEmpty() ) {
            sharedPreferences.edit().putString("awSdkEnrolledAnchorAppPkgNameVersion", "").apply();
            return;
        }

        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(anchorAppPackage, 0);
            String storedVersion = sharedPreferences.getString(
                    "awSdkEnrolledAnchorAppPkgNameVersion", "");

            // Worked cases: stored "" and installed "2.0" stores "2.0" without notifying; stored
            // "2.0" and installed "2.1" stores "2.1" and notifies; stored "2.1" and installed
            // "2.1" (case ignored) changes nothing.
            if  ( storedVersion.isEmpty() || !storedVersion.equalsIgnoreCase(packageInfo.versionName) )
            {
                sharedPreferences.edit().putString(
                        "awSdkEnrolledAnchorAppPkgNameVersion",
                        packageInfo.versionName).apply();

                AppLogger.debugWithTag("FetchPasswordAndCheckGr", "Anchor app version name set to " + packageInfo.versionName);

                // A blank previous value means this is the first recorded version, so only a
                // change between two known versions triggers the refresh and upgrade notice.
                if ( !storedVersion.isEmpty() )
                {
                    AbstractSDKBroadcastReceiver
                            .refreshAndNotifyUpgrade(context);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            AppLogger.infoWithTag("FetchPasswordAndCheckGr", "Anchor app not found");
            // Write to shared preference here
            sharedPreferences.edit().putString("awSdkEnrolledAnchorAppPkgNameVersion", "").apply();
        }

    }

    @Override
    public void onError ( LanriLorSDKException e )
    {
        callback.onError(e);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);

        if ( !"standAlone".equals(model.getAuthMode()) ) {

            // Request code 0, with this handler as the callback; onResult casts the result to
            // SDKManager.
            mSdkContextHelper.initSdkManager(0, this, host.getContext());
        }
        else {
            handleNextHandler(model);
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        SDKManager sdkManager = (SDKManager) result;

        try
        {
            // A passcode the user already supplied is kept; the anchor password is used only when
            // the model's passcode is empty and the anchor returns a non-empty one.
            if (ArrayUtils.isEmpty( model.getPasscode()) )
            {
                String secureAppPassword = sdkManager.getSecureAppInfo().getPassword();
                if (!TextUtils.isEmpty(secureAppPassword)) {
                    AppLogger.verboseWithTag("FetchPasswordAndCheckGr", "SITHEnrollment password updated");

                    char[] password = secureAppPassword.toCharArray();
                    SecureWiper.wipe(password, 100);
                    model.setPasscode(password);
                }
            }

            //Keep a track of anchor app's current version
            syncAnchorAppVersion(SdkContextHolder.getInstance().getContext());
        } catch (LanriLorSDKException e)
        {
            AppLogger.errorWithTag("FetchPasswordAndCheckGr", "Login: error retrieving the data; " +  e.getMessage());
        }

        // Reached on success and after a logged LanriLorSDKException alike, so a failure to read
        // the password does not stop the chain.
        handleNextHandler(model);
    }
}
