/*
 * Runs short server-detail validation chains on a single data model kept for the chain's lifetime.
 * Each public method builds a fresh chain of one or two handlers ending in finishHandler, which
 * reports command 1 with the data model's server credentials. Errors reach the caller through the
 * internal listener, and because the caller's callback is held only weakly, results are dropped
 * once it has been collected.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.GetServerDetailsFromQrHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ServerDetailsValidateHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ValidateEmailHandler;

import java.lang.ref.WeakReference;

public class RequestChain
{
    /**
     * Created once in the constructor and reused by every request, so values set by one request
     * stay visible to the next.
     */
    private SDKDataModel dataModel;

    private WeakReference<ResultCallback> listenerRef;

    /**
     * Given to each validation handler; it ignores results and only forwards errors.
     */
    private ResultCallback listener = new ResultCallback()
    {

        @Override
        public void onResult(int command, Object data)
        {
            // No op
        }

        @Override
        public void onError(LanriLorSDKException error)
        {
            ResultCallback listener = listenerRef.get();
            if (listener!= null) {
                listener.onError(error);
            }
        }
    };

    /**
     * Reached only after the handlers before it pass the model on; it reports whatever credentials
     * the model holds at that point.
     */
    private SDKDataModelHandler finishHandler = new SDKDataModelHandler()
    {

        @Override
        public void handle(SDKDataModel dataModel)
        {
            ResultCallback listener = listenerRef.get();
            if (listener!= null) {
                listener.onResult(1, dataModel.getServerCredentials());
            }
        }
    };

    public RequestChain(ResultCallback callback)
    {
        listenerRef = new WeakReference<>(callback);
        dataModel = new SDKDataModelImpl();
    }

    //Kickstarters
    public void requestConfig(String serverDetail)
    {
        // Checks the given server detail through the email handler, then tests the connection.
        SDKDataModelHandler validateEmailHandler = new ValidateEmailHandler(listener, serverDetail);
        SDKDataModelHandler testConnectionHandler = new ServerDetailsValidateHandler(listener);
        // The inner setNextHandler call is evaluated first, and the handler it returns becomes the
        // email handler's successor.
        validateEmailHandler.setNextHandler(testConnectionHandler.setNextHandler(finishHandler));
        validateEmailHandler.handle(dataModel);

    }

    public void requestUpdate (String payload)
    {
        // Same shape as requestConfig, but the server details come from the payload through the QR
        // handler.
        SDKDataModelHandler qrHandler = new GetServerDetailsFromQrHandler(listener, payload);
        SDKDataModelHandler testConnectionHandler = new ServerDetailsValidateHandler(listener);
        qrHandler.setNextHandler(testConnectionHandler.setNextHandler(finishHandler));
        qrHandler.handle(dataModel);

    }

    public void saveValues(String server, String groupId)
    {
        // Credentials are written first so the connection test sees them, and finishHandler
        // reports these same values if it is reached.
        dataModel.setServerCredentials(server, groupId);
        SDKDataModelHandler testConnectionHandler = new ServerDetailsValidateHandler(listener);
        testConnectionHandler.setNextHandler(finishHandler);
        testConnectionHandler.handle(dataModel);
    }
}
