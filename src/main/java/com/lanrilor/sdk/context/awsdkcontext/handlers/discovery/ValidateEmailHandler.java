/*
 * Looks up server and group details from the email given to the constructor, through the helper's
 * email validation with request code 1. On success the result, expected to be a Pair of server and
 * group, is written into the model together with the email, and the chain continues. Any error,
 * whether thrown by the call or passed to onError, is logged and forwarded to the external
 * callback without continuing.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import androidx.core.util.Pair;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.util.AppLogger;

public class ValidateEmailHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {



    private SdkContextController.ResultCallback callback;
    private String email;
    private SDKDataModel model;

    public ValidateEmailHandler(SdkContextController.ResultCallback callback, String email) {
        this.callback = callback;
        this.email = email;

    }

    @Override
    public void onError ( LanriLorSDKException e )
    {

        AppLogger.verboseWithTag("ValidateEmailHandler", "SITHAuto discovery failed");
        callback.onError(e);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        try
        {
            mSdkContextHelper.validateEmail(1, email, this);
        } catch (LanriLorSDKException e) {
            onError(e);
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        AppLogger.verboseWithTag("ValidateEmailHandler", "SITHFetched server details from email auto discovery");
        Pair<String, String> srvAndGroup = (Pair<String, String>) result;
        AppLogger.debugWithTag("ValidateEmailHandler", "srv: " + srvAndGroup.first + ", group id: " + srvAndGroup.second);

        model.setServerAndGroup(srvAndGroup.first, srvAndGroup.second);
        // The email is stored only once discovery has succeeded.
        model.setEmail(email);
        handleNextHandler(model);
    }
}
