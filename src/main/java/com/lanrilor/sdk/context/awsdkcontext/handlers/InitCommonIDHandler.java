/*
 * Makes sure the SDK data model holds both a common analytics identity and a common opdata
 * identity before the chain moves on. When either is missing, handle asks the P2P common-ID
 * channel for them. Whether that request returns a result or fails, requestCommonIds then fills
 * any value still empty with a freshly generated random one and continues the chain. The model is
 * kept in a field between handle and the callbacks, so handle must run first. The chain always
 * continues from here: errors are logged, not forwarded.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.p2p.CommonIdChannel;
import com.lanrilor.util.AppLogger;

import java.util.UUID;

public class InitCommonIDHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback
{
    private static final String TAG = "InitCommonIDHandler";
    private Context mContext;
    private SDKDataModel model;


    public InitCommonIDHandler (Context context) {
        this.mContext = context;
    }


    /**
     * Generates any common identity that is still missing and continues the chain.
     */
    private void requestCommonIds()
    {
        if ( TextUtils.isEmpty( model.getCommonAnalyticsId() ) ) {
            AppLogger.verboseWithTag(TAG, "SITHNo common Analytics identity from P2P channel");
            String analyticsService = LanriLorDevice.getRandomUid();
            model.setCommonAnalyticsId(analyticsService);
        }

        if ( TextUtils.isEmpty( model.getCommonOpdataId() ) ) {
            AppLogger.verboseWithTag(TAG, "SITHNo common opdata identity from P2P channel");
            model.setCommonOpdataId(UUID.randomUUID().toString()); // random
        }

        handleNextHandler(model);
    }

    /**
     * True when at least one of the two identities is null or empty; handle uses it to skip the
     * P2P fetch when both are already set.
     */
    private Boolean hasMissingIds() {
        return TextUtils.isEmpty(model.getCommonAnalyticsId()) ||
                TextUtils.isEmpty(model.getCommonOpdataId());
    }


    @Override
    public void onError ( LanriLorSDKException e )
    {
        AppLogger.warnWithTagAndThrowable(TAG, "Fetch Common ID exception", e);
        // A failed fetch is not fatal, because the missing identities are generated locally
        // instead.
        requestCommonIds();
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        reportProgress(model);
        this.model = model;

        if ( !hasMissingIds() ) {
            handleNextHandler(model);
            return;
        }

        AppLogger.verboseWithTag(TAG, "SITHFetching common identity from P2P channel");
        try {
            new SdkContextController().fetchP2PDetails(1, mContext,
                    this, CommonIdChannel.getChannelId() );
        }
        catch (LanriLorSDKException certValidationException) {
            onError(certValidationException);
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        // The result object is not read; only the identities the model still lacks afterwards are
        // generated.
        requestCommonIds();
    }
}
