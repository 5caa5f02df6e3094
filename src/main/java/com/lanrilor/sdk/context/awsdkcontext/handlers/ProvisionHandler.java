/*
 * Chain step that, before the user is initialized, asks the controller to migrate preferences for
 * the model's framework version, with itself as callback. Errors stop the chain at the outer
 * callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

/**
 * In few cases require to migrate preferences or do any provision work. For such work we have ProvisionHandler.
 */
public class ProvisionHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {

    private SdkContextController.ResultCallback callback;
    private SDKDataModel dataModel;

    public ProvisionHandler(SdkContextController.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        callback.onError(exception);
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // An initialized user skips migration.
        if (!dataModel.isUserInitialized()) {
            try {
                // A false return continues the chain at once. On true, this handler continues only
                // from onResult.
                if (!mSdkContextHelper.migratePreferences(0, dataModel.getFrameworkVersion(), this))
                    handleNextHandler(dataModel);
            } catch (LanriLorSDKException e) {
                onError(e);
            }
        } else {
            handleNextHandler(dataModel);
        }
    }

    @Override
    public void onResult(int event, Object data) {
        handleNextHandler(dataModel);
    }
}
