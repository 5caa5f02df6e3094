/*
 * Chain step that decides whether to fetch the SDK configuration from the server through the
 * controller, passing the settings listener and itself as callback. A successful fetch sets the
 * model's configuration-fetched flag to true. A failure with the app-setting status sets it to
 * false, so needsConfigFetch asks again on a later run when credentials are stored.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.configuration.SettingsWriter;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * Fetches the SDK configuration when needed through {@link SdkContextController#configureSdk(int, boolean, SdkContextController.SettingsRequest, SdkContextController.ResultCallback)}
 */
public class ConfigurationSdkHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {
    private SdkContextController.ResultCallback callback;
    private SdkContextController.SettingsRequest configListener;
    private SDKDataModel dataModel;

    public ConfigurationSdkHandler(SdkContextController.ResultCallback callback, SdkContextController.SettingsRequest configListener) {
        this.callback = callback;
        this.configListener = configListener;
    }

    @Override
    public void onError(final LanriLorSDKException exception) {
        if (exception.getStatusCode() == SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_FETCH_APP_SETTING) {
            dataModel.setConfigurationFetched(false);
        }
        // Every error, including the app-setting one, goes to the outer callback, and this step
        // does not continue the chain.
        callback.onError(exception);
    }

    /**
     * Reads the app configuration held by the SDK context singleton; needsConfigFetch compares it
     * with the model.
     */
    protected SettingsWriter getConfiguration() {
        return SdkContextHolder.getInstance().getAppConfiguration();
    }

    @Override
    public void handle(SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);
        // Fetches on a first login (user not initialized and no stored credentials) when the
        // device is enrolled or the app registered, or when needsConfigFetch reports stale
        // settings. For example, uninitialized, no credentials and enrolled gives true.
        boolean shouldFetchFromServer = (!dataModel.isUserInitialized() && !dataModel.hasStoredCredentials() && (dataModel.isDeviceEnrolled()
                || dataModel.isAppRegistered())) || needsConfigFetch();
        if (shouldFetchFromServer) {
            mSdkContextHelper.configureSdk(1, true, configListener, this);
        } else {
            handleNextHandler(dataModel);
        }
    }

    private boolean needsConfigFetch() {
        // Authentication type kept under the V2 passcode policy settings, compared below with the
        // model's own type.
        int currentAuthMode = getConfiguration().getInt("PasscodePoliciesV2", "AuthenticationType");
        // Needs stored credentials plus either a type mismatch or no earlier successful fetch. For
        // example, a stored type of 1 against a model type of 2 gives true.
        return dataModel.hasStoredCredentials()
                && (currentAuthMode != dataModel.getAuthenticationType() || !dataModel.isConfigurationFetched());
    }

    @Override
    public void onResult(int event, Object data) {
        // Set before continuing so a later run with stored credentials skips the fetch while the
        // types still match.
        dataModel.setConfigurationFetched(true);
        AppLogger.debugWithTag("ConfigurationSdkHandler", "SITHLogin: sdk configuration fetch successful");
        handleNextHandler(dataModel);
    }
}
