/*
 * Decides whether the P2P registration UI runs. If P2P is not enabled for the provider's context,
 * it flags the model as P2P-disabled and continues the chain; otherwise it launches the UI and
 * waits for the inherited resume().
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

public class P2PEnabledHandler extends UiHandler {

    private SdkContextController.ContextProvider contextProvider;

    public P2PEnabledHandler(ActivityLauncher launcher, SdkContextController.ContextProvider contextProvider) {
        super(launcher);
        this.contextProvider = contextProvider;

    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);
        // check if P2P registration ui is enabled
        if ( !model.isP2PEnabled( contextProvider.getContext() ) )
        {
            // The flag is set only on this path; the launch path leaves it untouched.
            model.setP2PDisabled(true);
            handleNextHandler(model);
        } else
            launcher.launchActivity(1, this);

    }
}
