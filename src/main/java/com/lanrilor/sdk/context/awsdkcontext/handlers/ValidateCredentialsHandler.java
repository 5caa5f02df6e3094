/*
 * Chain step that authenticates the user through the controller with the given auth request and
 * itself as callback. On success it copies the token and user id from the response into the model,
 * marks credentials validated and persists the model unless the SDK is idle. On error it may count
 * a failed attempt, and it always stops the chain at the outer callback.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import com.lanrilor.login.AuthenticationResponse;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * Validates the user's credentials and stores the result in the data model.
 */
public class ValidateCredentialsHandler extends BaseContextHandler implements SdkContextController.ResultCallback {
    private SdkContextController.ResultCallback callback;
    private SDKDataModel dataModel;
    private SdkContextController.AuthRequest validator;

    public ValidateCredentialsHandler(SdkContextController.ResultCallback callback
            , SdkContextController.AuthRequest validator) {
        this.callback = callback;
        this.validator = validator;
    }

    @Override
    public void onError(LanriLorSDKException exception) {
        // A failed attempt is counted only when a maximum above zero is configured and the status
        // is not a server communication failure. For example, a maximum of 5 with 2 failures and
        // any other status gives 3.
        if (dataModel.getMaxAttempts() > 0 && exception.getStatusCode() != SDKStatusCode.SDK_SERVER_COMMUNICATION_FAILED) {
            int currentAttempts = dataModel.getFailedAttempts();
            dataModel.setFailedAttempts(currentAttempts + 1);
        }
        callback.onError(exception);
    }

    @Override
    public void handle(final SDKDataModel dataModel) {
        // This step reports no progress, so the model's step counter is not advanced here.
        this.dataModel = dataModel;
        try {
            mSdkContextHelper.authenticateUser(1, validator, this);
        } catch (LanriLorSDKException e) {
            onError(e);
        }
    }

    @Override
    public void onResult(int event, Object data) {
        AppLogger.verboseWithTag("ValidateCredentialsHand", "SITHUser credentials are valid");
        // A result of another type skips the token and user id copy but still marks the
        // credentials validated.
        if (data instanceof AuthenticationResponse) {
            AuthenticationResponse response = (AuthenticationResponse) data;
            dataModel.setTokenBytes(response.getToken().getBytes());
            dataModel.setUserId(response.getUserId());

            // When the request needs no validation, the username and group user id from its config
            // are saved as settings.
            if (!validator.needsValidation()) {
                dataModel.saveSetting("username", validator.getConfig().getUsername());
                dataModel.saveSetting("groupuserid", new String(validator.getConfig().getGroupUserId()));
            }
        }
        // With a password set and authentication type 2, the failed-attempt count is reset to zero
        // and the model is marked authenticated.
        if (dataModel.isPasswordSet() && dataModel.getAuthenticationType() == 2) {
            dataModel.setFailedAttempts(0);
            dataModel.setAuthenticated(true, true);
        }
        dataModel.setCredentialsValidated(true);
        // Persisted only outside the idle state; in the idle state the changes stay in the
        // in-memory model.
        if (SdkContextHolder.getInstance().getState() != SDKContext.State.IDLE) {
            dataModel.persist();
        }
        handleNextHandler(dataModel);
    }

}
