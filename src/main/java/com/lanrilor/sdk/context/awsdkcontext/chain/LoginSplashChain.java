/*
 * Runs a fixed sequence of SDK startup steps over one shared data model. The constructor builds a
 * list of handlers that ends with a passcode UI handler, setHandlerChain can splice extra steps in
 * before that tail, and run() links each handler to the next and starts the first. Handlers report
 * through three internal callback objects that forward to the caller's callbacks, which are held
 * only through weak references, so events are dropped once the caller's callbacks are collected.
 * The running flag is set by run() and cleared when the final finish handler is reached or when an
 * error reaches the internal result listener.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.UnifiedPinHandler;
import com.lanrilor.keymanagement.unifiedpin.PinInitHandler;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController.ResultCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.AnchorSsoRecoverHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.AwDeviceIdHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.CertificateRefreshHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.CheckEulaHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ClearReportsHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ComplianceSettingsHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ConfigurationSdkHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.CopyPasteHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ConsoleCertPinningHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ConsoleCertPinningHandler2;
import com.lanrilor.sdk.context.awsdkcontext.handlers.EmmValidationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.EnrollmentConfigServerUrlValidationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.EulaUiHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.InitCommonIDHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.MasterHmacValidationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.PasscodeUiHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.PbeChannelChangeHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.PhoneStateHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.RegisterByAnchorHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ServerDetailsCheckHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.UserInformationFetchHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.UserInputRotationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.anchor.FetchPasswordHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.anchor.FetchServerDetailsAnchorHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.AutoDiscoveryUiHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.FetchServerDetailsP2PHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.P2PEnabledHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.ResumeCallback;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.UiHandler;
import com.lanrilor.util.AppLogger;
import com.lanrilor.vidm.VidmSettingsHandler;
import com.vmware.ws1.wha.WorkHourAccessInitializationHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginSplashChain
{
    /**
     * Ordered steps: index 0 runs first, and run() links the last entry to finishHandler.
     */
    private List<SDKDataModelHandler> handlers;

    /**
     * Held weakly, so this chain does not keep the caller's error callback alive; once it is
     * collected, errorListener forwards nothing.
     */
    private WeakReference<SDKDataModelHandler.Callback> errorListenerRef;

    private WeakReference<UiHandler.Callback> stepListenerRef;

    /**
     * Same weak holding as the other caller callbacks; finishHandler and listener skip the caller
     * once this reference is cleared.
     */
    private WeakReference<ResultCallback> listenerRef;

    /**
     * One data model shared by every step; run() resets its enrollment state and step count before
     * starting.
     */
    private SDKDataModel dataModel;

    /**
     * True from run() until finishHandler or an error clears it; setStepSucceeded can also
     * overwrite it at any time.
     */
    private boolean running;

    private SdkContextListener context;

    /**
     * Kept as a field so setHandlerChain can find its position; buildHandlers adds it last.
     */
    private SDKDataModelHandler tailHandler;

    /**
     * Result callback handed to many handlers. Its onResult ignores results, so success is
     * signalled only by reaching finishHandler; its onError stops the run and forwards the
     * exception.
     */
    private ResultCallback listener = new ResultCallback()
    {
        @Override
        public void onResult(int command, Object data)
        {
        }

        @Override
        public void onError(LanriLorSDKException errorCode)
        {
            // Cleared before forwarding, so a caller checking isRunning() inside its onError
            // already sees false.
            running = false;
            AppLogger.errorThrowable("SDKLoginSplashChain", errorCode);
            ResultCallback listener = listenerRef.get();
            if (listener != null)
            {
                listener.onError(errorCode);
            }
        }
    };
        /**
         * Given to UI steps so they can ask the caller to launch a screen; the ResumeCallback and
         * data are passed through unchanged.
         */
        private UiHandler.Callback stepListener = new UiHandler.Callback()
    {
        @Override
        public void launchActivity(int resultCode, ResumeCallback callback)
        {
            UiHandler.Callback stepListener = stepListenerRef.get();
            if (stepListener != null)
            {
                stepListener.launchActivity(resultCode, callback);
            }
        }

        @Override
        public void launchActivityWithData(int resultCode, ResumeCallback callback, Object data)
        {
            UiHandler.Callback stepListener = stepListenerRef.get();
            if (stepListener != null)
            {
                stepListener.launchActivityWithData(resultCode, callback, data);
            }
        }
    };
        /**
         * Installed on the data model in run(), so steps report errors through it rather than to
         * the caller directly.
         */
        private SDKDataModelHandler.Callback errorListener = new SDKDataModelHandler.Callback()
    {
        @Override
        public void onStepError(int error, int currentStep, String userMessage)
        {
            SDKDataModelHandler.Callback errorListener = errorListenerRef.get();
            if (errorListener != null)
            {
                errorListener.onStepError(error, currentStep, userMessage);
            }
        }
    };
        /**
         * Linked after the last handler in run(), so reaching it means every step completed; it
         * reports command 1 with no data and clears running.
         */
        private SDKDataModelHandler finishHandler = new SDKDataModelHandler()
    {
        @Override
        public void handle(SDKDataModel dataModel)
        {
            ResultCallback listener = listenerRef.get();
            if (listener != null)
            {
                listener.onResult(1, null);
            }

            running = false;
        }
    };
    /**
     * All three caller callbacks are wrapped in weak references, so the caller has to keep its own
     * strong references for as long as the chain runs.
     */
    public LoginSplashChain(ResultCallback callback, UiHandler.Callback stepCallback,
            SdkContextListener context, SDKDataModelHandler.Callback errorCallback)
    {
        this.listenerRef = new WeakReference<>(callback);
        this.stepListenerRef = new WeakReference<>(stepCallback);
        this.errorListenerRef = new WeakReference<>(errorCallback);
        // The data model is built before buildHandlers(), and the tail handler is created here so
        // setHandlerChain() can find it by identity later.
        this.dataModel = new SDKDataModelImpl(context.getContext());
        this.context = context;
        this.tailHandler = new PasscodeUiHandler(stepListener, context);
        buildHandlers();

        // Published after the handlers are built; StartupChain's constructor reads the context
        // back from this holder.
        SdkContextHolder.getInstance().setContext(context.getContext());
    }

    /**
     * The field initializers for listener, stepListener and errorListener run before the
     * constructor body, so every handler built here receives non-null internal callbacks.
     */
    private void buildHandlers()
    {
        // This local android Context shadows the field. From here on, this.context is the
        // SdkContextListener and context is the plain Context, and each handler takes one, the
        // other or both.
        Context context = this.context.getContext();
        handlers = new ArrayList<>();

        handlers.add(new UnifiedPinHandler());
        handlers.add(new AwDeviceIdHandler(this.context));
        handlers.add(new InitCommonIDHandler(context));
        handlers.add(new FetchServerDetailsAnchorHandler(this.context, listener,
                this.context.getAnchorConfig()));
        handlers.add(new FetchServerDetailsP2PHandler(this.context, listener));
        handlers.add(new ServerDetailsCheckHandler(listener));
        handlers.add(new PhoneStateHandler(stepListener, this.context.getContext()));
        handlers.add(new PinInitHandler(stepListener, listener, this.context));
        handlers.add(new EnrollmentConfigServerUrlValidationHandler(listener));
        handlers.add(new FetchPasswordHandler(this.context, listener));
        handlers.add(new EmmValidationHandler(listener));
        handlers.add(new AutoDiscoveryUiHandler(stepListener));
        // ConfigurationSdkHandler is added three times in all: here, after
        // UserInformationFetchHandler and after the second MasterHmacValidationHandler. Each
        // instance is its own step.
        handlers.add(new ConfigurationSdkHandler(listener, this.context));
        handlers.add(new UserInformationFetchHandler(listener, context));
        handlers.add(new ConfigurationSdkHandler(listener, this.context));
        handlers.add(new P2PEnabledHandler(stepListener, this.context));
        handlers.add(new RegisterByAnchorHandler(listener, true, context));
        handlers.add(new PbeChannelChangeHandler(stepListener, this.context));
        // RegisterByAnchorHandler appears twice, once on each side of PbeChannelChangeHandler, and
        // MasterHmacValidationHandler is likewise added on both sides of AnchorSsoRecoverHandler;
        // each instance is a separate step in the count.
        handlers.add(new RegisterByAnchorHandler(listener, true, context));
        // A different class from the PbeChannelChangeHandler added above. It is fully qualified
        // because the simple name is already imported from the handlers package.
        handlers.add(new com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.PbeChannelChangeHandler(stepListener, context, this.context, listener));

        handlers.add(new MasterHmacValidationHandler(context));
        handlers.add(new AnchorSsoRecoverHandler(stepListener));

        handlers.add(new MasterHmacValidationHandler(context));

        handlers.add(new ConfigurationSdkHandler(listener, this.context));
        handlers.add(new ClearReportsHandler());
        handlers.add(new ComplianceSettingsHandler());
        handlers.add(new CertificateRefreshHandler());

        handlers.add(new CopyPasteHandler(context));
        // The console host's pins from auto-discovery, then the device services host's.
        handlers.add(new ConsoleCertPinningHandler2(this.context, listener));
        handlers.add(new ConsoleCertPinningHandler(this.context, listener));
        handlers.add(new CheckEulaHandler(listener));
        handlers.add(new EulaUiHandler(stepListener));

        // Also a different class from the keymanagement UnifiedPinHandler that opens the list,
        // hence the full name.
        handlers.add(new com.lanrilor.sdk.context.awsdkcontext.handlers.UnifiedPinHandler(this.context, listener));
        handlers.add(new UserInputRotationHandler(this.context, this.context, listener));
        handlers.add(new VidmSettingsHandler(context));
        handlers.add(new WorkHourAccessInitializationHandler());
        handlers.add(tailHandler);  //Link this handler to passcode ui handler.
    }

    /**
     * Inserts newHandlers in order just before tailHandler, so they run after every built-in step
     * but before the passcode UI step. Example: with the 37 built-in handlers the tail is at index
     * 36, and adding A and B puts A at 36, B at 37 and the tail at 38. If the tail is not found
     * (indexOf gives -1) or sits at index 0, the new handlers are appended at the end instead.
     */
    public void setHandlerChain(List<SDKDataModelHandler> newHandlers)
    {
        // Takes effect only if called before run(), because the links between handlers are built
        // there.
        int currentIndex = handlers.indexOf(tailHandler);
        for (SDKDataModelHandler handler : newHandlers)
        {
            if (currentIndex > 0)
            {
                handlers.add(currentIndex++, handler);
            }
            else
            {
                handlers.add(handler);
            }
        }
    }

    /**
     * Returns the internal listener, not the caller's: onResult on it does nothing, while onError
     * ends the run and is forwarded to the caller.
     */
    public ResultCallback getFinalSuccessCallback()
    {
        return listener;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void run()
    {
        running = true;
        // Resets enrollment state before any step runs. With no setHandlerChain calls, the login
        // state set below becomes 37.
        this.dataModel.setEnrollmentState(0);
        this.dataModel.setLoginState(handlers.size());  // total number of steps in the chain
        dataModel.setErrorCallback(errorListener);
        // Links are rebuilt on every run, so handlers added by setHandlerChain after an earlier
        // run join the chain on the next run.
        for (int i = 0; i < handlers.size() - 1; i++)
        {
            handlers.get(i).setNextHandler(handlers.get(i + 1));
        }
        // The last step, normally tailHandler, hands off to finishHandler, which reports success.
        handlers.get(handlers.size() - 1).setNextHandler(finishHandler);

        // Only the first step is invoked directly; later steps are reached only through the links
        // set above.
        handlers.get(0).handle(dataModel);
    }

    /**
     * Forwards the flag to the data model's setSettingsReady.
     */
    public void setOtherAppSucceeded(boolean strictMode)
    {
        dataModel.setSettingsReady(strictMode);
    }
    /**
     * Overwrites the running flag directly, whatever point the chain has reached.
     */
    public void setStepSucceeded(boolean running)
    {
        this.running = running;
    }
    public void setServerSource(SDKDataModel.ServerSource serverSource) {
        dataModel.setServerSource(serverSource);
    }

    /**
     * Passes the flag to the data model's onSettingsChanged.
     */
    public void setUserAccepted(boolean isSilent)
    {
        dataModel.onSettingsChanged(isSilent);
    }

    /**
     * Calls setPasscodeEnabled with the given flag and a fixed true second argument.
     */
    public void setExternalStepCompleted(boolean skipCheck)
    {
        dataModel.setPasscodeEnabled(skipCheck, true);
    }

    public SDKDataModel.ServerSource getServerSource()
    {
        return dataModel.getServerSource();
    }
}
