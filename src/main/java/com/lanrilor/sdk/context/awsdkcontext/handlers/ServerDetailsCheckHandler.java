package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ServerDetailsValidateHandler;

/**
 * The login chain's server-details step: server details given for this login are validated
 * against the console; without any, the chain goes on to the steps that ask for them.
 */
public class ServerDetailsCheckHandler extends ServerDetailsValidateHandler {

    public ServerDetailsCheckHandler(SdkContextController.ResultCallback listener) {
        super(listener);
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        // Without credentials there is nothing to validate, so progress is reported and the chain
        // moves on without contacting the console.
        if (dataModel.getCredentials() == null) {
            reportProgress(dataModel);
            handleNextHandler(dataModel);
        } else {
            // With credentials the parent handler decides whether and how the chain continues.
            super.handle(dataModel);
        }
    }
}
