/*
 * Runs one login-chain step that checks the console server's certificate pins when the stored pins
 * are due for refresh, then passes the shared data model to the next handler. handle stores the
 * model and starts an asynchronous check with itself as callback, and onResult or onError resumes
 * the chain with that stored model, so handle must run first.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.text.TextUtils;

import com.lanrilor.certpinning.PinningState;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SdkContextListener;
import com.lanrilor.util.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * LanriLor console cert pinning handler for login flow.
 */
public class ConsoleCertPinningHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback
{
    private static final String TAG = "ConsoleCertPinningHandler";
    private SdkContextListener settings;
    private SDKDataModel model;
    /**
     * Outer callback, used only to end the chain on a strict-mode pinning failure.
     */
    private SdkContextController.ResultCallback resultCallback;


    public ConsoleCertPinningHandler (SdkContextListener settings, SdkContextController.ResultCallback resultCallback)
    {
        this.settings = settings;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onError ( LanriLorSDKException e )
    {
        AppLogger.errorWithTagAndThrowable(TAG, "exception while trying to cert pin device serevice host ", e);
        // A pinning failure in strict mode stops the chain through the outer callback; any other
        // error continues it.
        if (e.getStatusCode() == SDKStatusCode.SDK_CERT_PINNING_FAILED && PinningState.isStrictMode(settings.getContext()))
        {
            resultCallback.onError(e);
            return;
        }
        handleNextHandler(model);
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);
        // With no server URL there is nothing to pin against, so the step is skipped.
        if(TextUtils.isEmpty(model.getServerUrl()))
        {
            handleNextHandler(model);
            return;
        }

        if ( model.isRefreshDue("_ds_pins", PinningState.getRefreshIntervalMillis(), TimeUnit.MILLISECONDS) )
        {
            try
            {
                AppLogger.verboseWithTag(TAG, "SITHFetch device cert pinning");
                // Request code 0 is the only one this handler issues, so onResult does not check
                // it.
                mSdkContextHelper.checkCertPinned ( 0, settings.getContext(), model.getServerUrl(), model.getCertPins(), this );
            } catch (LanriLorSDKException e)
            {
                // A synchronous failure takes the same strict-mode-or-continue path as an
                // asynchronous one.
                onError ( e );
            }
        } else
        {
            handleNextHandler(model);
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        // The refresh flag is cleared only when the result is Boolean.TRUE; any other result
        // leaves the check due next time, and the chain still continues.
        if ( result == Boolean.TRUE )
            model.clearFlag("_ds_pins");

        AppLogger.verboseWithTag(TAG, "SITHcert pin device success");
        handleNextHandler(model);

    }
}
