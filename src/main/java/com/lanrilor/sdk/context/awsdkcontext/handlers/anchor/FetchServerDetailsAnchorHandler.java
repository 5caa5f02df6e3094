/*
 * Asks the anchor app, through an asynchronously initialized SDK manager, for server, group, app
 * code and user details, copies them into the shared login data model, then sets the auth mode
 * from the SSO status. handle skips the whole step when the model is already standalone with a
 * server URL; otherwise onResult or onError resumes the chain. Unavailable, unenrolled or failed
 * anchors fall back to standalone mode if allowed, and otherwise end the chain with an error
 * through the outer callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers.anchor;

import android.text.TextUtils;

import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKManager;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.SsoSessionReturnCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.sdk.context.awsdkcontext.handlers.SDKDataModelHandler;
import com.lanrilor.util.AppLogger;

public class FetchServerDetailsAnchorHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback {

    private SsoRegistration.SsoRegistrationHost host;
    /**
     * When false, a missing anchor is reported as SDK_NO_ANCHOR_APP_FAILED instead of continuing
     * standalone.
     */
    private boolean allowStandalone;
    private SDKDataModel model;
    private SdkContextController.ResultCallback callback;

    public FetchServerDetailsAnchorHandler(SsoRegistration.SsoRegistrationHost host, SdkContextController.ResultCallback callback, boolean allowStandalone) {
        this.host = host;
        this.allowStandalone = allowStandalone;
        this.callback = callback;
    }

    private void fallBackToStandalone() {
        if (allowStandalone) {

            AppLogger.verboseWithTag("FetchSrvDetailsAnchor", "SITHProceeding in standalone mode");
            model.setAuthMode("standAlone");
            handleNextHandler(model);
        } else {
            // The chain is not continued here; the outer callback receives the failure.
            callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_NO_ANCHOR_APP_FAILED));
        }
    }

    private void resolveSsoMode(SDKManager sdkManager)
    {
        SsoSessionReturnCode resultCode = sdkManager.getSSOStatus();
        AppLogger.debugWithTag("FetchSrvDetailsAnchor", "Login: resolve SSO mode, result code is: " + resultCode);
        switch (resultCode)
        {
            case BROKER_APP_NOT_AVAILABLE:
            case BROKER_APP_NOT_ENROLLED:
            case FAIL: // fall back to standalone
                fallBackToStandalone();
                return;
            case SSO_MODE_DISABLED:
                model.setAuthMode("ssoDisabled");
                AppLogger.verboseWithTag("FetchSrvDetailsAnchor", "SITHSSO mode resolved to disabled");
                break;
            case SUCCESS:
                model.setAuthMode("sso");
                break;
        }

        // Any status not listed above leaves the auth mode as it was and still continues the
        // chain.
        handleNextHandler(model);
    }

    @Override
    public void onError ( LanriLorSDKException e )
    {
        // A failure to initialize the SDK manager is treated like an absent anchor app.
        fallBackToStandalone();
    }

    @Override
    public void handle ( SDKDataModel model )
    {
        this.model = model;
        reportProgress(model);


        if ( "standAlone".equals(model.getAuthMode()) && !TextUtils.isEmpty(model.getServerUrl())) {
            handleNextHandler(model); // skip
        }
        else {
            AppLogger.verboseWithTag("FetchSrvDetailsAnchor", "SITHInitializing anchor app");
            // Request code 0; the result arrives in onResult as an SDKManager, or a failure
            // arrives in onError.
            mSdkContextHelper.initSdkManager ( 0, this, host.getContext() );
        }
    }

    @Override
    public void onResult(int requestCode, Object result)
    {
        SDKManager sdkManager = (SDKManager) result;

        try
        {
            String serverUrl = sdkManager.getServerName();
            int port = sdkManager.getServerPort();
            if (!TextUtils.isEmpty(serverUrl))
            {
                serverUrl = serverUrl.toLowerCase().trim();
                if (!serverUrl.startsWith("https://") && !serverUrl.startsWith("http://"))
                {
                    serverUrl = "https://" + serverUrl;
                }
                if (port > 0 && (port != 443 && port != 80))
                {
                    serverUrl = serverUrl + ":" + port;
                }
                model.setServerUrl(serverUrl);
                model.setServerSource(SDKDataModel.ServerSource.ANCHOR);
            }
            String groupId = sdkManager.getGroupId();
            String anchorCode = sdkManager.getSecureAppInfo().getAppCode();
            // Blank values do not overwrite what the model already holds.
            if (!TextUtils.isEmpty(groupId)) model.setGroupId(groupId);
            if (!TextUtils.isEmpty(anchorCode)) model.setAnchorCode(anchorCode);
            try
            {
                // User id text that is not a number is logged, and the model's user id is left
                // unchanged.
                long userId = Long.parseLong(sdkManager.getSecureAppInfo().getUserIdText());
                model.setUserId(userId);
            } catch (NumberFormatException ignored)
            {
                AppLogger.errorWithTag("FetchSrvDetailsAnchor", "Login: NumberFormatException for user id.");
            }
            AppLogger.debugWithTag("FetchSrvDetailsAnchor", "Login: server details fetch successfully from anchor app.");
        } catch (LanriLorSDKException e1)
        {
            AppLogger.errorWithTag("FetchSrvDetailsAnchor", "Login: error retrieving the data");
        }

        AppLogger.verboseWithTag("FetchSrvDetailsAnchor", "SITHSuccessfully connected to anchor app");
        resolveSsoMode(sdkManager);
    }
}
