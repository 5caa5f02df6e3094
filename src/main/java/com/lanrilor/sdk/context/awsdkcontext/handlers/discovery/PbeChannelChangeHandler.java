/*
 * Obtains a PBE HMAC over the P2P HMAC channel and, when none comes back, falls back to a UI flow
 * driven by a cached PIN token. handle starts the fetch only when PBE is enabled and not yet
 * complete, common identity is enabled, and the HMAC channel has a non-empty host; otherwise it
 * continues the chain. onResult either continues the chain or launches the UI. resume, called once
 * that UI finishes, fetches the HMAC again, so fetch and UI repeat until the model holds an HMAC
 * or no unauthenticated cached token remains. Errors go to the external callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.sdk.p2p.HmacP2PChannel;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

public class PbeChannelChangeHandler extends UiHandler implements SdkContextController.ResultCallback {

    private static final String TAG = "PBEChannelChange";

    private Context context;
    private SDKDataModel dataModel;
    private SdkContextController.ResultCallback callback;
    private SdkContextListener listener;

    public PbeChannelChangeHandler(ActivityLauncher launcher, Context context, SdkContextListener listener, SdkContextController.ResultCallback callback) {
        super(launcher);
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    private void fetchPbeHmac()
    {
        try {
            mSdkContextHelper.fetchP2PDetails(1, listener.getContext(), this, HmacP2PChannel.getHost(listener.getContext()));
        } catch (LanriLorSDKException e) {
            onError(e);
        }
    }

    private void openPbeChannel( PinToken token )
    {
        int authType = token.getMetadata().authType;
        AppLogger.debugWithTag(TAG, "SITHPBE: start other app init activity for getting the hmac");
        // Tokens whose metadata authType is 1 use request code 9 and every other authType uses 8;
        // in both cases the metadata is handed to the launched activity.
        if ( authType == 1 )
        {
            launcher.launchActivityWithData(9, this, token.getMetadata());
        } else
            launcher.launchActivityWithData(8, this, token.getMetadata());
    }



    @Override
    public void onError ( LanriLorSDKException e )
    {
        callback.onError(e);
    }


    @Override
    public void resume ()
    {
        // Overrides UiHandler.resume, which would continue the chain, so that the HMAC is
        // requested again after the UI.
        fetchPbeHmac();
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.dataModel = model;
        reportProgress(model);
        if (!model.isPbeDisabled() && model.isCommonIdEnabled( listener.getContext() ) &&
                !model.isPbeComplete() && !TextUtils.isEmpty( HmacP2PChannel.getHost( listener.getContext()))) {
            fetchPbeHmac();
        } else
        {
            handleNextHandler(model);
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        if (ArrayUtils.isEmpty( dataModel.getPbeHmac())) {
            // check if the context has access to the TokenCache
            if ( context instanceof UnifiedPinComponents )
            {
                // The constructor's context, not the listener's, is checked for the token cache;
                // without it, or without a cached token, the chain simply continues.
                TokenCache cache = ((UnifiedPinComponents)context).getNotifier();
                if ( cache.hasCachedToken() )
                {
                    PinToken token = cache.getCachedToken();
                    AuthMetaData authMetaData = token.getMetadata();
                    // A token already marked as user-authenticated, or one with no metadata, does
                    // not reopen the channel.
                    if ( authMetaData != null && !authMetaData.isUserAuthenticated )
                    {
                        // check pbe
                        openPbeChannel( token );
                        return;
                    }
                }
            }
        }

        handleNextHandler(dataModel);

    }
}
