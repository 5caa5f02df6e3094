/*
 * Chain step that asks the UI launcher to open screen 1, with itself as the requester, when the
 * data model says the app is not registered. A registered app is only logged, and the model passes
 * straight to the next handler.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.util.AppLogger;

/**
 * Asks the listener to launch the recover screen while the app is not registered yet.
 */
public class AnchorSsoRecoverHandler extends UiHandler {

    public AnchorSsoRecoverHandler(final ChainedHandlerListener listener) {
        super(listener);
    }

    @Override
    public void handle(final SDKDataModel model) {
        this.model = model;
        reportProgress(model);
        if (!model.isAppRegistered()) {
            launcher.launchActivity(1, this);
        } else {
            AppLogger.verboseWithTag("AnchorSSORecoverUiHandl", "SITHApp is already registered. Skipping authentication");
            handleNextHandler(model);
        }
    }
}
