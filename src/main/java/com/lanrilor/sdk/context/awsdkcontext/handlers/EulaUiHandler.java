/*
 * Shows the EULA step of the SDK setup chain only when the model says a EULA is required and also
 * carries EULA info; otherwise it passes the model straight to the next handler.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.util.AppLogger;

public class EulaUiHandler extends UiHandler
{
    private static final String TAG = "EulaUiHandler";

    public EulaUiHandler (ActivityLauncher launcher)
    {
        super(launcher);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);
        if ( model.isEulaRequired() && model.getEulaInfo() != null )
        {
            AppLogger.debugWithTag(TAG, "Login: start eula activity.");
            AppLogger.debugWithTag(TAG, "SITHLogin: start eula activity.");
            // The chain pauses here, and the inherited resume() continues with the stored model
            // once the launcher calls back.
            launcher.launchActivity(2, this);
        } else
        {
            handleNextHandler(model);
        }
    }
}
