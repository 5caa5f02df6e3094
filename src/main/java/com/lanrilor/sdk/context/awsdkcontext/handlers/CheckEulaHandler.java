/*
 * Chain step that runs the controller's EULA check, with itself as the callback, when the model
 * requires one. Any result continues the chain, while errors continue or stop it depending on
 * whether the user is initialized.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * Ensures to call checkEula api to check EULA status.
 */
public class CheckEulaHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {
    private SdkContextController.ResultCallback callback;
    private SDKDataModel dataModel;

    public CheckEulaHandler(SdkContextController.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        // Errors are tolerated once the user is initialized, so the chain goes on. Before
        // initialization they stop the chain at the outer callback.
        if (dataModel.isUserInitialized()) {
            handleNextHandler(dataModel);
        } else {
            callback.onError(exception);
        }
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        try {
            // Stored before the call because onResult and onError read this field, and a
            // synchronous failure reaches onError through the catch below.
            this.dataModel = dataModel;
            reportProgress(dataModel);
            if (dataModel.isEulaCheckRequired()) {
                AppLogger.verboseWithTag("CheckEulaHandler", "SITHEula Check start");
                mSdkContextHelper.checkEula(1, this);
            } else {
                handleNextHandler(dataModel);
            }
        } catch (LanriLorSDKException exception) {
            onError(exception);
        }
    }

    @Override
    public void onResult(int event, Object data) {
        // The event and data are not read here, so any result continues the chain.
        handleNextHandler(dataModel);
    }

}
