/*
 * Chain step that silently authenticates with the cached username and password to get an app HMAC.
 * It tries only when the model has no app HMAC and both credentials are non-empty, and it stores
 * the bytes of the response token as the app HMAC. Every path ends by continuing the chain,
 * including an exception while sending the request and an error reply.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.text.TextUtils;

import com.lanrilor.login.AuthenticationResponse;
import com.lanrilor.login.Credentials;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

public class RegisterWithCachedCredHandler extends BaseContextHandler implements SdkContextController.ResultCallback {

    private SDKDataModel model;

    @Override
    public void handle(SDKDataModel model) {
      this.model = model;
        reportProgress(model);
        String email = model.getUsername();
        char[] password = model.getPassword();
        if (!model.hasAppHmac() && !TextUtils.isEmpty(email) && !ArrayUtils.isEmpty(password)) {
            Credentials credentials = new Credentials(email, password);
            SdkContextController.AuthRequest authRequest = new SdkContextController.AuthRequest(credentials, 2);
            try {
                mSdkContextHelper.authenticateUser(0, authRequest, this);
                // The return makes sure the chain is continued only from onResult or onError;
                // without it, handleNextHandler below would also run right away, before the reply.
                return;
            } catch (LanriLorSDKException e) {
                AppLogger.errorWithTag("RegisterWithCachedCredH", "failed to validate creds to refresh Token silently; " + e.getMessage());
            }
        }
        handleNextHandler(model);
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        AppLogger.errorWithTagAndThrowable("RegisterWithCachedCredH", "failed to validate creds to refresh Token silently", exception);
        handleNextHandler(model);
    }

    @Override
    public void onResult(int token, Object lock) {
        // A result that is not an AuthenticationResponse leaves the model unchanged, but the chain
        // still continues.
        if (lock instanceof AuthenticationResponse) {
            AuthenticationResponse response = (AuthenticationResponse) lock;
            model.setAppHmac(response.getToken().getBytes());
        }
        handleNextHandler(model);
    }
}
