/*
 * Unlocks the SDK for a user by running a three-handler chain on a data model built from the
 * context stored in SdkContextHolder. Setters record the retry, forced and remember-me choices.
 * Getters read passcode limits, the username and login state from the same model, and
 * checkCompliance builds and starts the chain. finishHandler reports command 1 with no data,
 * errors reach the caller through the internal listener, and the caller's callback is held only
 * weakly.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import android.content.Context;
import android.util.Pair;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.AuthRequest;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.InitWithEscrowKeyHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.UnifiedPinHandler2;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ValidateCredentialsHandler;

import java.lang.ref.WeakReference;

public class StartupChain
{
    private WeakReference<ResultCallback> listenerRef;

    /**
     * Read when checkCompliance builds its handlers; a boolean is passed by value, so a later
     * change does not reach a chain already built.
     */
    private boolean retry;

    private SDKDataModel dataModel;

    /**
     * Read once from SdkContextHolder at construction, where LoginSplashChain stores it.
     */
    private Context appContext;

    /**
     * Like retry, copied into InitWithEscrowKeyHandler when checkCompliance runs.
     */
    private boolean forced;

    private ResultCallback listener = new ResultCallback()
    {
        @Override
        public void onResult(int command, Object data)
        {
        }

        @Override
        public void onError(LanriLorSDKException errorCode)
        {

            ResultCallback listener = listenerRef.get();
            if (listener!= null) {
                listener.onError(errorCode);
            }
        }
    };

    private SDKDataModelHandler finishHandler = new SDKDataModelHandler()
    {
        @Override
        public void handle(SDKDataModel dataModel)
        {
            ResultCallback listener = listenerRef.get();
            if (listener!= null) {
                listener.onResult(1, null);
            }
        }
    };

    public StartupChain(ResultCallback callback)
    {
        listenerRef = new WeakReference<>(callback);
        appContext = SdkContextHolder.getInstance().getContext();
        this.dataModel = new SDKDataModelImpl(appContext);
    }

    //Getters
    public int getRemaining()
    {
        // Reports the data model's maximum attempts value.
        return dataModel.getMaxAttempts();
    }

    public Pair<Integer,Integer> getRange()
    {
        // The first value is the minimum passcode length, the second the number of passcode
        // attempts allowed.
        return new Pair<>(dataModel.getMinPasscodeLength(), dataModel.getPasscodeAttemptsAllowed());
    }

    public String getLabel()
    {
        return dataModel.getUsername();
    }

    public boolean isReady()
    {
        // Both conditions must hold: a logged-in user whose first-time initialization has not
        // finished is not ready.
        boolean isReady = dataModel.isUserLoggedIn() && dataModel.isFirstTimeInitialized();
        return isReady;
    }

    //Kickstarters:

    public void checkCompliance(AuthRequest request)
    {
        // Builds fresh handlers on every call from the current retry and forced values, so
        // setRetry and setForced have to be called beforehand to take effect.
        SDKDataModelHandler initHandler = new ValidateCredentialsHandler(listener,request);
        SDKDataModelHandler verifyHandler = new UnifiedPinHandler2(appContext, listener, request,
            retry);
        SDKDataModelHandler escrowHandler = new InitWithEscrowKeyHandler(appContext,
            listener, forced,request);

        // The innermost setNextHandler runs first, and each return value becomes the successor of
        // the handler outside it; only initHandler is started directly.
        initHandler.setNextHandler(verifyHandler.setNextHandler(
            escrowHandler.setNextHandler(finishHandler)));
        initHandler.handle(dataModel);
    }

    //Setters
    public void setForced(boolean forced)
    {
        this.forced = forced;
    }

    public void setRetry(boolean retry)
    {
        this.retry = retry;
    }

    public void setVerbose(boolean rememberMe)
    {
        // Stores the flag as the data model's remember-me setting.
        dataModel.setRememberMe(rememberMe);
    }
}
