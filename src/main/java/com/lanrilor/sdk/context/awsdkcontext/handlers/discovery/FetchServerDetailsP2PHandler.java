/*
 * Tries to obtain server details over the P2P server-details channel when the model lacks them and
 * common identity is enabled for the listener's context; otherwise it continues the chain at once.
 * A successful fetch continues the chain with the model stored by handle, without reading the
 * result. Any failure, whether thrown by the call or passed to onError, is forwarded to the
 * external callback and does not continue the chain.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.p2p.ServerDetailsP2PChannel;
import com.lanrilor.util.AppLogger;

public class FetchServerDetailsP2PHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {

    private SdkContextController.ResultCallback callback;
    private SdkContextListener listener;
    private SDKDataModel model;

    public FetchServerDetailsP2PHandler(SdkContextListener listener, SdkContextController.ResultCallback callback) {
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onError ( LanriLorSDKException e )
    {
        callback.onError ( e );
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);

        // Both conditions must hold; if server details already exist, the common-identity check is
        // not evaluated.
        if ( !model.hasServerDetails() && model.isCommonIdEnabled( listener.getContext() ) )
        {
            try
            {
                AppLogger.verboseWithTag("FetchSrvDetailsP2PHandl", "SITHFetching server details from P2P channel");
                mSdkContextHelper.fetchP2PDetails(1, listener.getContext(), this, ServerDetailsP2PChannel.getChannelId() );
            }
            catch (LanriLorSDKException certValidationException)
            {
                onError(certValidationException);
            }
        }
        else
        {
            AppLogger.verboseWithTag("FetchSrvDetailsP2PHandl", "SITHServer details exists or common identity not enabled. Not fetching from P2P. Continuing with other handlers");
            handleNextHandler(model);
        }

    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        // requestCode and result are not read; the model saved in handle is passed on as is.
        handleNextHandler(model);

    }


}
