/*
 * Builds a fixed chain of registration handlers from the host's context and, on start, runs it
 * over a new data model. Handlers given internalCallback report errors through it; it clears
 * registering, logs the error and forwards it to the caller's weakly held callback. Reaching
 * FinalHandler means success, reported as result 0 with the SdkContextHolder instance. Progress
 * reports from the model go through progressForwarder to an optional, weakly held listener.
 */
package com.lanrilor.sdk.context.awsdkcontext.chain;

import android.content.Context;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.handlers.AwDeviceIdHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ConfigurationSdkHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.UserLoginVerificationHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.InitCommonIDHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.InitContextHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.MdmStatusHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.RegisterByAnchorHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.ProvisionHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.anchor.FetchServerDetailsAnchorHandler;
import com.lanrilor.sdk.context.awsdkcontext.handlers.discovery.FetchServerDetailsP2PHandler;
import com.lanrilor.util.AppLogger;
import com.lanrilor.vidm.VidmSettingsHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SsoRegistration {

    private final SsoRegistrationHost host;
    private final WeakReference<SdkContextController.ResultCallback> callbackRef;
    /**
     * Cleared both on error and when FinalHandler runs.
     */
    private boolean registering;
    private final List<SDKDataModelHandler> handlers;
    /**
     * Starts empty, so progress reports are dropped while it holds no listener.
     */
    private WeakReference<SDKDataModelHandler.ProgressListener> progressListenerRef = new WeakReference<>(null);


    /**
     * Forwards only when the reference exists and its listener has not been collected.
     */
    private final SDKDataModelHandler.ProgressListener progressForwarder = (step, total, message) -> {
        SDKDataModelHandler.ProgressListener listener = null;
        if (progressListenerRef != null) {
            listener = progressListenerRef.get();
        }
        if (listener != null) {
            listener.onProgress(step, total, message);
        }
    };

    /**
     * Successful results from single handlers are not forwarded; only FinalHandler reports
     * success.
     */
    private final SdkContextController.ResultCallback internalCallback = new SdkContextController.ResultCallback() {
        @Override
        public void onResult(int resultCode, Object obj) {
        }

        @Override
        public void onError(LanriLorSDKException awSdkException) {
            registering = false;
            AppLogger.errorThrowable("ManagedAppChain", awSdkException);
            SdkContextController.ResultCallback resultCallback = callbackRef.get();
            if (resultCallback != null) {
                resultCallback.onError(awSdkException);
            }

        }
    };

    /**
     * The handler list is filled once here, from the host's context.
     */
    public SsoRegistration(SdkContextController.ResultCallback callback, SsoRegistrationHost ssoRegistrationHost) {
        this.handlers = new ArrayList();
        this.callbackRef = new WeakReference<>(callback);
        this.host = ssoRegistrationHost;
        initBaseChain(ssoRegistrationHost.getContext());
    }

    /**
     * Links each handler to the one after it and returns the first. Links are set again on every
     * call. The list must not be empty, since get(0) would throw; after initBaseChain it holds 12
     * handlers.
     */
    private SDKDataModelHandler buildChain() {
        for (int i = 0; i < this.handlers.size() - 1; i++) {
            this.handlers.get(i).setNextHandler(this.handlers.get(i + 1));
        }
        return this.handlers.get(0);
    }

    /**
     * The order is the order of execution: device id and context setup, server details from the
     * anchor and then P2P, provisioning, MDM status, registration, configuration, settings, login
     * verification and the final report.
     */
    private void initBaseChain(Context context) {
        AppLogger.debugWithTag("ManagedAppChain", "initBaseChain() called");
        this.handlers.add(new AwDeviceIdHandler(this.host));
        this.handlers.add(new InitContextHandler(this.host, this.internalCallback));
        this.handlers.add(new InitCommonIDHandler(context));
        this.handlers.add(new FetchServerDetailsAnchorHandler(this.host, this.internalCallback, this.host.getAnchorConfig()));
        // Casts the context to SdkContextListener, so the host's context must implement it.
        this.handlers.add(new FetchServerDetailsP2PHandler((SdkContextListener) context, this.internalCallback));
        this.handlers.add(new ProvisionHandler(this.internalCallback));
        this.handlers.add(new MdmStatusHandler((SdkContextListener) context, this.internalCallback));

        this.handlers.add(new RegisterByAnchorHandler(this.internalCallback, false, context));
        this.handlers.add(new ConfigurationSdkHandler(this.internalCallback, this.host));
        this.handlers.add(new VidmSettingsHandler(context));
        handlers.add(new UserLoginVerificationHandler(context));
        this.handlers.add(new FinalHandler());
    }

    /**
     * Protected, so a subclass can supply a different model.
     */
    protected SDKDataModel createDataModel() {
        return new SDKDataModelImpl(host.getContext());
    }

    /**
     * Each call builds a new model and runs the whole chain again on the calling thread while
     * holding this object's lock.
     */
    public synchronized void start() {
        SDKDataModel dataModel = createDataModel();
        dataModel.setEnrollmentState(0);
        // The login state is set to the handler count, 12.
        dataModel.setLoginState(handlers.size());
        dataModel.setProgressListener(progressForwarder);


        buildChain().handle(dataModel);
    }


    /**
     * Last link in the chain. It clears registering, adds the host's initial policy flag, and
     * reports result 0 with the SdkContextHolder instance.
     */
    public class FinalHandler extends SDKDataModelHandler {
        @Override
        public void handle(SDKDataModel sdkDataModel) {
            // Progress is reported before registering is cleared and the result is sent.
            reportProgress(sdkDataModel);
            SsoRegistration.this.registering = false;
            SdkContextHolder.getInstance().addPolicyFlag(SsoRegistration.this.host.getInitialPolicyFlag());
            SdkContextController.ResultCallback resultCallback = SsoRegistration.this.callbackRef.get();
            if (resultCallback != null) {
                resultCallback.onResult(0, SdkContextHolder.getInstance());
            }
        }
    }

    /**
     * The host supplies the context for the chain and the model, and the initial policy flag that
     * FinalHandler adds to SdkContextHolder.
     */
    public interface SsoRegistrationHost extends SdkContextController.ContextProvider, SdkContextController.SettingsRequest {
        /**
         * Whether the chains may go on in standalone mode when no anchor app serves the server
         * details.
         */
        boolean getAnchorConfig();
    }
}
