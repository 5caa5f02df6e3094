/*
 * Chain step for first launch with username/password authentication, non-empty user input and no
 * passcode yet. In that case it stores escrow keys derived from the user's credential through the
 * token service of the registration host's context. It registers itself as the service listener,
 * returns without continuing, and resumes the chain in onKeyStored after unregistering. A failed
 * store stops the chain with an initialization error, and every other case continues at once.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.ComponentName;
import android.text.TextUtils;

import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.sdk.context.awsdkcontext.chain.SsoRegistration;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ByteConverter;

/**
 * Only onKeyStored acts on token-service events; the other listener callbacks and onResult do
 * nothing.
 */
public class UserInputRotationHandler extends SDKDataModelHandler implements SdkContextController.ResultCallback, TokenService.Listener {

    private SsoRegistration.SsoRegistrationHost authHolder;
    private SdkContextController.ResultCallback callback;
    private SDKDataModel dataModel;
    private SdkContextController.ContextProvider listener;

    public UserInputRotationHandler(SsoRegistration.SsoRegistrationHost authHolder, final SdkContextController.ContextProvider listener
            , final SdkContextController.ResultCallback callback) {
        this.authHolder = authHolder;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onError(LanriLorSDKException errorCode) {
        callback.onError(errorCode);
    }

    @Override
    public void onEscrowStateChanged(boolean isEscrowed) {
        // Escrow state changes are not needed here.
    }

    @Override
    public void onKeyRetrieved(boolean success, byte[] key) {
        // Not required to perform any operation
    }

    @Override
    public void onServiceConnected(ComponentName componentName, TokenService service, PinToken uid) {
        // Not required to perform any operation
    }

    @Override
    public void onKeyStored(boolean success, byte[] key) {
        ((UnifiedPinComponents) authHolder.getContext()).getTokenService().unregisterListener(this);
        if (success) {
            handleNextHandler(dataModel);
        } else {
            // Routed through onError so the failure reaches the outer callback and the chain
            // stops.
            onError(new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
        }
    }

    @Override
    public void handle(final SDKDataModel dataModel) {
        // Stored first because onKeyStored continues the chain with this field.
        this.dataModel = dataModel;
        reportProgress(dataModel);
        if (!dataModel.isUserInitialized()) {
            AppLogger.debugWithTag("UserInputRotationHandler", "SITHLogin: First time launch, user is not yet initialized.");
            // For example, type 2 with non-empty input and no passcode stores keys. An empty
            // input, a passcode already set or another type continues the chain.
            if (dataModel.getAuthenticationType() == 2 && !TextUtils.isEmpty(dataModel.getUserInput())
                    && !((UnifiedPinComponents) authHolder.getContext()).getPinStore().getStore().isPasscodeSet()) {
                AppLogger.debugWithTag("UserInputRotationHandler", "SITHLogin: Authentication type is username/password.");
                ((UnifiedPinComponents) authHolder.getContext()).getTokenService().registerListener(this);
                // The same credential chars feed both the password bytes and the derived key
                // material.
                char[] pin = dataModel.getCredentialChars(2);
                byte[] password = ByteConverter.toBytes(pin);
                ((UnifiedPinComponents) authHolder.getContext()).getTokenService().saveEscrowKeys(PbeKeyStore.loadEscrowKey(authHolder.getContext()), password, dataModel.deriveKeyMaterial(pin, 2));
                // Returning keeps the chain paused until onKeyStored, so the next handler does not
                // run before the keys are stored.
                return;
            }
        }
        handleNextHandler(dataModel);
    }

    @Override
    public void onResult(int event, Object data) {
        // not required to perform operation on result

    }
}
