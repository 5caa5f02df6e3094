/*
 * Runs a two-link handler chain over a fresh SDKDataModelImpl: a TimeoutHandler set to the model's
 * timeout, then a completion handler that reports result 1. Errors from the chain reach the
 * caller's callback through errorForwarder. The callback is held only weakly, so once nothing else
 * keeps it alive, results and errors are dropped.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.TimeoutHandler;

import java.lang.ref.WeakReference;

public class ChainRunner {

    private SDKDataModel dataModel;

    private WeakReference<SdkContextController.ResultCallback> callbackRef;

    /**
     * Success is reported as result code 1 with a null object.
     */
    private SDKDataModelHandler completionHandler = new SDKDataModelHandler() {
        @Override
        public void handle(SDKDataModel model) {
            SdkContextController.ResultCallback cb = callbackRef.get();
            if(cb != null){
                cb.onResult(1,null);
            }
        }
    };

    /**
     * Only errors are passed on; results sent to this callback are ignored.
     */
    private SdkContextController.ResultCallback errorForwarder = new SdkContextController.ResultCallback() {
        @Override
        public void onResult(int resultCode, Object obj) {
        }

        @Override
        public void onError(LanriLorSDKException awSdkException) {

            SdkContextController.ResultCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onError(awSdkException);
            }
        }
    };

    public ChainRunner(SdkContextController.ResultCallback callback){
        this.callbackRef = new WeakReference<>(callback);
        this.dataModel = new SDKDataModelImpl();
    }

    /**
     * Read from the data model's timeout config each time execute is called.
     */
    private long getTimeoutMillis(){
        return this.dataModel.getTimeoutConfig().getTimeoutMillis();
    }

    public String getEulaText(){
        return this.dataModel.getTimeoutConfig().getKeyValue();
    }


    public void execute(){
        // A new TimeoutHandler is built on each call, so a changed timeout config takes effect on
        // the next execute.
        TimeoutHandler timeoutHandler = new TimeoutHandler(errorForwarder, getTimeoutMillis());
        timeoutHandler.setNextHandler(completionHandler).handle(dataModel);
    }

}
