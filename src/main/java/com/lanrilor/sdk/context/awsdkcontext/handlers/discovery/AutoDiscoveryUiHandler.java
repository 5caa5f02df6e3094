/*
 * Opens the auto-discovery UI when the model has no server details yet, and otherwise passes the
 * model on unchanged.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

public class AutoDiscoveryUiHandler extends UiHandler {
    private static final String TAG = "AutoDiscoveryUiHandler";

    public AutoDiscoveryUiHandler (ActivityLauncher launcher)
    {
        super(launcher);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);
        if ( !model.hasServerDetails() )
        {
            AppLogger.debugWithTag(TAG, "Login: start auto discovery details activity ui.");
            // The inherited resume() continues the chain with the stored model after the activity
            // completes.
            launcher.launchActivity(6, this);
        }
        else
            handleNextHandler(model);
    }
}
