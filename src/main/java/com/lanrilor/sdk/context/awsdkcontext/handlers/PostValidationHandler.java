package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;

/**
 * Runs after server details passed validation: details with no known source were entered by the
 * user. It fails in no way, so the validation's listener hears nothing from it.
 */
public class PostValidationHandler extends SDKDataModelHandler {

    /**
     * The listener is accepted and not kept.
     */
    public PostValidationHandler(SdkContextController.ResultCallback listener) {
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        // Only UNKNOWN is overwritten; a known source stays.
        if (dataModel.getServerSource() == SDKDataModel.ServerSource.UNKNOWN) {
            dataModel.setServerSource(SDKDataModel.ServerSource.USER_INPUT);
        }
        handleNextHandler(dataModel);
    }
}
