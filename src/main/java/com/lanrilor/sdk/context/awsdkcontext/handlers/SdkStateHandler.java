package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;

/**
 * First step of the wipe: the SDK context is initialized from its stored key, so the later steps
 * can read the tokens they send to the console.
 */
public class SdkStateHandler extends SDKDataModelHandler {

    @Override
    public void handle(SDKDataModel model) {
        SDKContext sdkContext = SdkContextHolder.getInstance();
        // Only an IDLE context is initialized here; a context in any other state is left as it is.
        if (sdkContext.getState() == SDKContext.State.IDLE) {
            sdkContext.initFromContext(sdkContext.getContext());
        }
        // The next step runs in every state, whether or not init ran above.
        handleNextHandler(model);
    }
}
