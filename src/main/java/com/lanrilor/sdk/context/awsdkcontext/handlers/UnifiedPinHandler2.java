/*
 * Chain step for a unified-PIN context that works through the context's token service. It either
 * escrows the combined key or stores escrow keys for a username/password login. It registers
 * itself as the service listener before each request and unregisters in the store and retrieve
 * callbacks. A retrieved key marks the model authenticated and persists it, and a failed store
 * reports a rotation failure.
 */
package com.lanrilor.sdk.context.awsdkcontext.handlers;

import android.content.ComponentName;
import android.content.Context;

import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SdkContextController;
import com.lanrilor.util.AppLogger;

/**
 * This UnifiedPin Handler does Escrowing and UnLocking of key
 */
public class UnifiedPinHandler2 extends BaseContextHandler implements TokenService.Listener {
    private SdkContextController.ResultCallback callback;
    private SdkContextController.AuthRequest policy;
    private SDKDataModel dataModel;
    /**
     * When true, handle escrows even if the SDK is not idle or the user is not yet initialized.
     */
    private boolean forceCheck;

    public UnifiedPinHandler2(final Context context,
                              final SdkContextController.ResultCallback callback,
                              SdkContextController.AuthRequest policy,
                              boolean forceCheck) {
        // Sets the inherited field that isUnifiedPinContext checks. Each cast in handle comes
        // after needsAuthentication has confirmed a UnifiedPinComponents context.
        this.context = context;
        this.callback = callback;
        this.policy = policy;
        this.forceCheck = forceCheck;
    }

    private DefaultEscrowRecord buildEscrowRequest() {
        // The record the escrow messages read: HMAC key, console host and version, user id.
        DefaultEscrowRecord request = dataModel.getEscrowConfig();
        return request;
    }

    @Override
    public void onEscrowStateChanged(boolean isEscrowed) {
    }

    /**
     * Runs for both success and failure. The chain continues either way, but only success marks
     * the model authenticated and persists it.
     */
    @Override
    public void onKeyRetrieved(boolean success, byte[] key) {
        ((UnifiedPinComponents) context).getTokenService().unregisterListener(this);
        if (success) {
            dataModel.setAuthenticated(true, true);
            dataModel.persist();
        }
        handleNextHandler(dataModel);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, TokenService sdkService, PinToken token) {
    }

    /**
     * A failed store stops the chain with a rotation failure, while success continues it.
     */
    @Override
    public void onKeyStored(boolean success, byte[] key) {
        ((UnifiedPinComponents) context).getTokenService().unregisterListener(this);
        if (success) {
            handleNextHandler(dataModel);
        } else {
            callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_INIT_ROTATION_FAILURE));
        }
    }

    @Override
    public void handle(final SDKDataModel dataModel) {
        this.dataModel = dataModel;
        reportProgress(dataModel);

        // True outside a unified-PIN context, or when the user is neither initialized nor pending
        // registration, and then the step is skipped.
        if (needsAuthentication(dataModel)) {
            handleNextHandler(dataModel);
        } else if (isIdleAndRegistered() || forceCheck) {
            startEscrowUnlock();
        } else if (needsPasswordPrompt()) {
            TokenService service = ((UnifiedPinComponents) context).getTokenService();
            // Registered before the save so the result reaches onKeyStored, which unregisters it.
            service.registerListener(this);
            // 2: username/password authentication
            service.saveEscrowKeys(PbeKeyStore.loadEscrowKey(context),
                    policy.getConfig().getCombinedKeyBytes(),
                    dataModel.deriveKeyMaterial(policy.getConfig().getCombinedKey(), 2));
        } else {
            // For example, an initialized user while the SDK is not idle, without forceCheck,
            // passes through here.
            handleNextHandler(dataModel);
        }
    }

    /**
     * Sends the model's escrow record, the combined key bytes from the auth request's config and
     * the pin store's metadata. Failures on the returned result go to handleInitError.
     */
    private void startEscrowUnlock() {
        TokenService service = ((UnifiedPinComponents) context).getTokenService();
        service.registerListener(this);
        service.escrowKey(buildEscrowRequest(),
                policy.getConfig().getCombinedKeyBytes(),
                ((UnifiedPinComponents) context).getPinStore().getStore().getMetadata()
        ).onFailure(error -> handleInitError(error));
    }

    private boolean isIdleAndRegistered() {
        return SdkContextHolder.getInstance().getState() == SDKContext.State.IDLE && dataModel.isUserInitialized();
    }

    private boolean needsPasswordPrompt() {
        return !((UnifiedPinComponents) context).getPinStore().getStore().isPasscodeSet() &&
                !dataModel.isUserInitialized() && dataModel.getAuthenticationType() == 2;
    }

    /**
     * Only a decryption failure reaches the outer callback, mapped to the unknown-format
     * initialization status.
     */
    private void handleInitError(Exception initException) {
        if (initException instanceof SDKContextException && ((SDKContextException) initException).getErrorCode() == SDKContextException.SDKErrorCode.SDK_DECRYPTION_FAILED) {
            AppLogger.debugWithTag("UserInputValidation", "SDK Initialization failed due to unknown format");
            callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT));
        }
    }

    @Override
    public void handleNextHandler(SDKDataModel dataModel) {
        super.handleNextHandler(dataModel);

    }
}
