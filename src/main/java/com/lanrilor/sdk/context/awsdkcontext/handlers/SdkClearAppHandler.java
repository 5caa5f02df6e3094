/*
 * Chain step that brings up the SDK manager with a new SdkContextController. If the service is
 * connected and the device is enrolled, and the binding package is another app, it asks for an
 * anchor wipe with the given reason. The wipe has no result of its own, and a failure in these
 * checks is only logged, so the chain continues in every case.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.AppLogger;

/**
 * Handler that requests an anchor wipe through the SDK manager
 */
public class SdkClearAppHandler extends BaseContextHandler implements SdkContextController.ResultCallback{

    private Context context;
    private ClearReasonCode clearReason;
    private SDKDataModel model;

    public SdkClearAppHandler(Context context, ClearReasonCode clearReason) {
        this.context = context;
        this.clearReason = clearReason;
    }

    @Override
    public void handle(SDKDataModel model) {
        this.model = model;
        reportProgress(model);

        SdkContextController sdkContextControllerHelper = new SdkContextController();
        // Uses a new controller instead of the inherited helper. onResult does not check request
        // code 1 and treats any result as the manager.
        sdkContextControllerHelper.initSdkManager(1, this, context);
    }

    @Override
    public void onResult(int requestCode, Object result) {
        SDKManager manager = (SDKManager) result;
        try {
            // The anchor wipe is only requested when the SDK is bound to another package
            if (SDKManager.isServiceConnected() && manager.isEnrolled()) {
                String bindingPackage = SDKManager.getBindingPackageName(context);
                // No wipe is requested when the binding package is unknown or is this app itself,
                // compared without regard to case. The warning below is logged whenever the
                // service is connected and the device enrolled, whether or not a wipe was asked
                // for.
                if (bindingPackage != null && !bindingPackage.equalsIgnoreCase(context.getPackageName())) {
                    manager.requestAnchorWipe(clearReason);
                }
                AppLogger.warnWithTag("SDKClearApp", "trigger anchor clear through sdk manager");
            }
        } catch (LanriLorSDKException e) {
            onError(e);
            return;
        }

        handleNextHandler(model);
    }

    @Override
    public void onError(LanriLorSDKException error) {
        AppLogger.errorWithTag("SDKClearApp", " failed to trigger anchor clear through sdk manager");
        handleNextHandler(model);
    }
}
