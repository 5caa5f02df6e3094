/*
 * Serves support info from the local data model and refreshes it from the server. attach shows the
 * stored value at once, then asks SdkContextController to fetch it with this presenter as the
 * callback. onResult saves the fetched SupportInfo to the data model before updating the view.
 * onError only logs, so the stored value stays on screen.
 */
package com.lanrilor.login.ui.settings.support;

import android.content.Context;

import com.lanrilor.core.LanriLorDevice;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.model.SupportInfo;
import com.lanrilor.util.AppLogger;

class SupportSettingsPresenter implements SupportPresenter, SdkContextController.ResultCallback {

    private final SdkContextController fetcher = new SdkContextController();
    private final SDKDataModel dataModel = new SDKDataModelImpl();
    private SupportView view;
    private final Context context;

    SupportSettingsPresenter(final Context context) {
        this.context = context;
    }

    @Override
    public SupportInfo getSupportInfo() {
        return dataModel.getSupportInfo();
    }

    @Override
    public void attach(SupportView view) {
        // The view is set before the fetch starts, so onResult has a view to update.
        this.view = view;
        view.showSupportInfo(getSupportInfo());
        fetcher.sendSupportSettings(
                0,
                context,
                dataModel.getHost(),
                LanriLorDevice.getAwDeviceUid(context),
                this);
    }

    @Override
    public void onResult(final int code, final Object data) {
        // Assumes the callback data is a SupportInfo; any other type throws ClassCastException.
        final SupportInfo supportInfo = (SupportInfo) data;
        dataModel.setSupportInfo(supportInfo);
        view.showSupportInfo(supportInfo);
    }

    @Override
    public void onError(LanriLorSDKException e) {
        AppLogger.errorThrowable("failed to update the support setting", e);
    }
}
