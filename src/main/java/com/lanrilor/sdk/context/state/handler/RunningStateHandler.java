/*
 * Reacts to SDK state and configuration changes. The constructor subscribes one instance to both
 * running-state and context-state events on the state manager, and to settings changes on the app
 * configuration. A settings change can reschedule compliance work, resets the log level and may
 * refresh SDK certificates. Entering REFRESH_HMAC starts a session refresh, and reaching
 * INITIALIZED or CONFIGURED can launch a token-refresh notification.
 */
package com.lanrilor.sdk.context.state.handler;

import android.content.Context;

import com.lanrilor.apteligent.ApteligentServiceClient;
import com.lanrilor.core.compliance.ComplianceWorkScheduler;
import com.lanrilor.log.KoinLogInfoProvider;
import com.lanrilor.log.SDKLogManager;
import com.lanrilor.sdk.certificate.CertificateManager;
import com.lanrilor.sdk.configuration.SettingsChangeListener;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKStateManager;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.chain.SessionRefreshHandler;
import com.lanrilor.sdk.context.state.SDKRunningState;

import app.taskqueue.CoroutineLauncher;

import org.koin.java.KoinJavaComponent;

import java.util.Set;

public class RunningStateHandler implements SDKRunningState.StateChangeListener, SettingsChangeListener, SDKContext.State.StateListener {

    private ComplianceWorkScheduler complianceChecker = KoinJavaComponent.get(ComplianceWorkScheduler.class);
    private Context context;
    private SDKStateManager stateManager;
    private SDKDataModel dataModel;

    public RunningStateHandler(Context context, SDKStateManager stateManager, SDKDataModel dataModel) {
        this.context = context;
        this.stateManager = stateManager;
        // The casts pick which registerListener overload receives this object, because it
        // implements both listener types.
        stateManager.registerListener((SDKRunningState.StateChangeListener) this);
        this.stateManager.registerListener((SDKContext.State.StateListener) this);

        SdkContextHolder.getInstance().getAppConfiguration().registerSettingsChangeListener(this);
        this.dataModel = dataModel;
    }

    @Override
    public void onSettingsChanged(Set<String> modifiedKeys) {
        // Compliance work is scheduled at most once per change set, on the first key with either
        // policy prefix. For example, one OfflineAccessPoliciesV2 key and one
        // CompromisedPoliciesV2 key together schedule it once.
        for (String modifiedKey : modifiedKeys) {
            if (modifiedKey.startsWith("OfflineAccessPoliciesV2") || modifiedKey.startsWith("CompromisedPoliciesV2")) {
                complianceChecker.scheduleWork();
                break;
            }

        }

        // The log level reset and the certificate check run on every settings change, whatever
        // keys changed.
        SDKLogManager.INSTANCE.setLogLevel(KoinLogInfoProvider.INSTANCE.getLoggingProfile(KoinJavaComponent.get(Context.class), null).getModeCode());
        SDKContext sdkContext = KoinJavaComponent.get(SDKContext.class);
        // Certificates are downloaded only while the SDK context is unlocked and its state is past
        // IDLE.
        if (!sdkContext.isLocked() && sdkContext.getState() != SDKContext.State.IDLE) {
            KoinJavaComponent.get(CertificateManager.class).downloadSdkCertificates(false);
        }
    }

    /**
     * Synchronized, so concurrent running-state notifications enter one at a time. Only
     * REFRESH_HMAC has an effect, and each entry creates a new SessionRefreshHandler.
     */
    @Override
    public synchronized void onStateChanged(SDKRunningState previous, SDKRunningState current) {
        switch (current) {

            case REFRESH_HMAC:
                new SessionRefreshHandler(context, dataModel, stateManager).refreshSession();
                break;

        }
    }

    @Override
    public void onStateChanged(SDKContext.State state) {
        // Both conditions must hold: the data model flag must be on and the state must be
        // INITIALIZED or CONFIGURED. The helper is resolved from Koin and its notifyTokenRefresh
        // is passed to CoroutineLauncher.
        if (dataModel.isApteligentEnabled() && (state == SDKContext.State.INITIALIZED || state == SDKContext.State.CONFIGURED)) {
            ApteligentServiceClient.Helper apteligentServiceClient = KoinJavaComponent.get(ApteligentServiceClient.Helper.class);
            CoroutineLauncher.launch(apteligentServiceClient::notifyTokenRefresh);
        }
    }
}
