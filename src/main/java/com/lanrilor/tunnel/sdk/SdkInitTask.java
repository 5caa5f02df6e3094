/*
 * Runs the SDK start-up check as a Callable and reports to a RegistrationCompleteListener:
 * onInitStarted before any work, then onInitFinished with a return code. The code is
 * BROKER_APP_NOT_AVAILABLE when none of the three listed agent packages is installed, and
 * BROKER_APP_NOT_ENROLLED when the SDK manager reports no enrollment. It is SUCCESS when the
 * anchor state is 1, and FAIL in every other case. For state 2 the code records a locked anchor
 * app and registers the unified PIN listener, but still reports FAIL.
 */
package com.lanrilor.tunnel.sdk;

import android.content.SharedPreferences;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SsoSessionReturnCode;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.tunnel.bus.events.AnchorAppLockedEvent;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

/**
 * Initializes the SDK.
 */
public class SdkInitTask implements Callable<Void> {

    /**
     * May be null, in which case both callbacks are skipped and only an error is logged at the
     * end.
     */
    private RegistrationCompleteListener listener;

    public SdkInitTask(RegistrationCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        if (listener != null) {
            listener.onInitStarted();
        }
        // Starts as FAIL, so every path that assigns nothing reports failure: both catch blocks
        // and any anchor state other than 1.
        SsoSessionReturnCode ssoStatus = SsoSessionReturnCode.FAIL;

        try {
            VpnLogger.info("SdkInitTask::Started Initializing SDK");
            if (GeneralUtil.isAppInstalled("com.lanrilor.androidagent")
                    || GeneralUtil.isAppInstalled("com.lanrilor.workspace")
                    || GeneralUtil.isAppInstalled("com.lanrilor.vmworkspace")) {
                SDKManager sdkManager = BaseSdkApplication.getInstance().getSdkManager();
                // A missing manager is created once before use.
                if (null == sdkManager) {
                    VpnLogger.info("SDK: Unable to initialize");
                    BaseSdkApplication.getInstance().initSdkManager();
                    sdkManager = BaseSdkApplication.getInstance().getSdkManager();
                }
                boolean isEnrolled = BaseSdkApplication.getInstance().getSdkManager().isEnrolled();
                if (!isEnrolled) {
                    VpnLogger.info("SDK: Not Enrolled");
                    ssoStatus = SsoSessionReturnCode.BROKER_APP_NOT_ENROLLED;
                } else {
                    // register for the VPN profile callbacks
                    sdkManager.registerProfileListener("com.lanrilor.android.vpn");
                    sdkManager.registerProfileListener("com.lanrilor.android.androidwork.tunnel");

                    // Only states 1 and 2 are acted on; any other value leaves ssoStatus as FAIL.
                    int state = sdkManager.getAnchorAppState();
                    VpnLogger.info("SDK: state " + state);
                    if (state == 1) {
                        SdkContextHolder.getInstance()
                                .initialize(BaseSdkApplication.getAppContext());
                        ssoStatus = SsoSessionReturnCode.SUCCESS;

                    } else if (state == 2) {
                        EventBus.getDefault().post(new AnchorAppLockedEvent());
                        // The lock is recorded in three places: the event bus, the PreferenceStore
                        // flag, and the SDK preferences, where the SSO flag, host and group id are
                        // written in one apply.
                        PreferenceStore.getInstance().putBoolean("AnchorAppLocked", true);
                        SdkContextHolder.getInstance().onAnchorAppLocked(BaseSdkApplication.getInstance().getApplicationContext());
                        SharedPreferences.Editor ssoStatusEditor = SdkContextHolder.getInstance().getPreferences().edit();
                        ssoStatusEditor.putBoolean("current_sso_status", true);
                        ssoStatusEditor.putString("host", sdkManager.getServerName());
                        ssoStatusEditor.putString("groupId", sdkManager.getGroupId());
                        ssoStatusEditor.apply();
                        BaseSdkApplication.getInstance().registerUnifiedPinListener();
                    }
                }
            } else {
                VpnLogger.info("SDK: Anchor App not installed");
                ssoStatus = SsoSessionReturnCode.BROKER_APP_NOT_AVAILABLE;
            }

        } catch (LanriLorSDKException lanriLorSDKException) {
            // Both handlers only log, so the listener is still notified below, with FAIL unless a
            // code was already set.
            VpnLogger.errorWithException(String.format("LanriLorSDK: Error while binding to AWSDK service : %s. Assigning SSO return code as FAIL.", lanriLorSDKException.getMessage()), lanriLorSDKException);
        } catch (Exception ex) {
            VpnLogger.errorWithException("SdkInitTask:: Unexpected Exception: " + ex.getMessage(), ex);
        }

        VpnLogger.info("SdkInitTask::Finished");
        if (listener != null) {
            listener.onInitFinished(ssoStatus);
        } else {
            VpnLogger.error("SdkInitTask::Finishing Invalid RegisterationCompleteListener");
        }

        // Returns null because the result reaches callers through the listener, not the Callable
        // value.
        return null;
    }
}
