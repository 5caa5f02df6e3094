/*
 * Chain step that asks the controller to unenroll this device from the console, sending the server
 * URL, device UID and auth token, with itself as callback. Success and failure both continue the
 * chain, and a failure is only logged, so unenrollment never stops it.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * Unenrolls the device from the console and continues the chain; failures are logged and ignored.
 */
public class ConsoleUnEnrollHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {
    private Context context;
    private SDKDataModel dataModel;

    public ConsoleUnEnrollHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        AppLogger.errorWithTagAndThrowable("consoleUnEnrollHandler", "failed to unenroll from console", exception);
        handleNextHandler(dataModel);
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // No condition guards this request: the step always sends it, whatever the model holds.
        mSdkContextHelper.unEnrollConsole(0, context, dataModel.getServerUrl(), LanriLorDevice.getAwDeviceUid(context), dataModel.getAuthToken(), this);
    }

    @Override
    public void onResult(int event, Object data) {
        handleNextHandler(dataModel);
    }
}
