/*
 * Validates server details by passing the model's stored credentials to the context helper's
 * server-URL resolution, with this handler as the callback. On success it copies any updated
 * server details into the data model and continues the chain through a PostValidationHandler.
 * Resolution failures go to the listener given at construction. handle must run before onResult,
 * because the callback reads the model stored there.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.PostValidationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.util.AppLogger;

/**
 * Validates the server details and passes the data model on to the next handler.
 */
public class ServerDetailsValidateHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback
{

    private SdkContextController.ResultCallback listener;
    private SDKDataModel dataModel;

    public ServerDetailsValidateHandler(SdkContextController.ResultCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public void onError(LanriLorSDKException e)
    {
        listener.onError(e);
    }

    @Override
    public void handle(SDKDataModel dataModel)
    {
        // Kept for onResult, which works on this same model once resolution reports back.
        this.dataModel = dataModel;
        reportProgress(dataModel);

        try
        {
            Pair<String, String> authToken;
            authToken = dataModel.getCredentials();
            // Missing credentials become a null username and a null password rather than failing
            // here.
            String username = authToken != null ? authToken.first : null;
            String password = authToken != null ? authToken.second : null;

            // Request code 1 is passed, but onResult ignores both the code and the result object,
            // so any result counts as a pass.
            mSdkContextHelper.resolveServerUrl(1, username, password, this);
        }
        catch (LanriLorSDKException e)
        {
            onError(e);
        }
    }

    @Override
    public void onResult(int requestCode, Object obj)
    {
        AppLogger.verboseWithTag("ValidateServerDetailsHandler", "SITHValidation of server details passed");

        // A null or empty updated value leaves both the original server details and the updated
        // flag untouched.
        if (!TextUtils.isEmpty(dataModel.getUpdatedServerDetails()))
        {
            dataModel.setServerDetails(dataModel.getUpdatedServerDetails());
            dataModel.setServerDetailsUpdated(true);
        }

        // The new PostValidationHandler takes over this handler's successor, so the chain resumes
        // after it.
        new PostValidationHandler(listener).setNextHandler(mNextHandler).handle(dataModel);
    }
}
