/*
 * Chain step that asks the controller for the user's information from the console, sending the
 * server URL, stored user id, device UID and auth token, with itself as callback. Both the result
 * and any error continue the chain, and errors are only logged, so this step never stops it.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * Fetches user information from the console when no user id is stored yet.
 */
public class UserInformationFetchHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {
    private final SdkContextController.ResultCallback callback;
    private final Context context;
    private SDKDataModel dataModel;

    public UserInformationFetchHandler(SdkContextController.ResultCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        AppLogger.errorWithTagAndThrowable("UserInformationFetchHan", "User information fetch failed", exception);
        // The failure is logged with its throwable, then the chain continues as if the fetch had
        // succeeded.
        handleNextHandler(dataModel);
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // Fetches only when no user id is stored (zero or below) and the user is not yet
        // initialized.
        if (dataModel.getUserId() <= 0 && !dataModel.isUserInitialized()) {
            AppLogger.verboseWithTag("UserInformationFetchHan", "SITHFetch user information");
            // The stored user id is passed as it is, so here it is always zero or below.
            mSdkContextHelper.fetchUserInformation(0
                    , context
                    , dataModel.getServerUrl()
                    , dataModel.getUserId()
                    , LanriLorDevice.getAwDeviceUid(context)
                    , dataModel.getAuthToken()
                    , this);
        } else {
            // For example, a stored user id of 5, or an initialized user, skips the request.
            handleNextHandler(dataModel);
        }
    }

    @Override
    public void onResult(int event, Object data) {
        // The result data is not read here, and the chain continues as soon as the call reports
        // back.
        handleNextHandler(dataModel);

    }
}
