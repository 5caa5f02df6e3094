/*
 * Changes the passcode as a RotationTask. applyRotation runs only after
 * RotationTask.initAndPrepare has validated the old passcode. It opens a pin-store transaction,
 * builds a new token bundle from the new passcode (plus the old one when a key already exists),
 * and stores that token as both the stored and the cached token. When escrow is needed, it fills
 * the shared escrow record from secure preferences and stores the new escrow key. The transaction
 * is left open here; RotationTask.rotateKeys later ends it or cancels it.
 */
package com.lanrilor.keymanagement.unifiedpin.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import java.util.concurrent.Callable;

/**
 * Rotation task which encapsulates change of passcode.
 * It builds a new bundle token from the new passcode and, when escrow is required,
 * stores the new escrow key.
 */
public class PasscodeRotationTask extends RotationTask implements Callable<Boolean> {

    private final byte[] newPasscode;
    /**
     * Resolved from Koin when the task is built; it supplies only the escrow key value.
     */
    private final SDKDataModel dataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);
    private final AuthMetaData loginHandler;

    public PasscodeRotationTask(final Context context, final byte[] passcode, byte[] newPasscode, AuthMetaData loginHandler) {
        super(context, passcode);
        this.newPasscode = newPasscode;
        this.loginHandler = loginHandler;
    }

    @Override
    public Boolean rotate() throws Exception {
        AppLogger.debugWithTag(TAG, "SITH "+CLASS_TAG+ " rotation called ");
        return super.rotate();
    }

    @Override
    boolean applyRotation(byte[] passcode, SDKContext sdkContext, EscrowKeyManager escrowKeyManager, EscrowRecord escrowRecord, TokenCrypto pinStore, TokenCache notifier) {
        // Escrow is required only when it is enabled and the passcode is not yet escrowed. A ready
        // key (isEP1Valid) selects createSetupBundle with both passcodes; otherwise
        // createUnlockBundle uses the new passcode alone.
        boolean isEscrowRequired = !escrowKeyManager.isPasscodeEscrowed() && escrowKeyManager.isEscrowEnabled();
        boolean isEP1Valid = pinStore.isKeyReady();
        AppLogger.debugWithTag(TAG, "SITH isEscrowRequired " + isEscrowRequired + " isEP1Valid " + isEP1Valid);

        if (sdkContext.getCurrentState() == SDKContext.State.IDLE) {
            AppLogger.debugWithTag(TAG, "Initialize sdk as it is in idle state ");
            // The context is initialized with the old passcode. An exception here is caught by
            // initAndPrepare.
            sdkContext.init(sdkContext.getContext(), passcode);
        }

        SharedPreferences prefs = sdkContext.getSecurePreferences();
        if (prefs == null) {
            // Returns before beginTransaction, so there is nothing to cancel.
            return false;
        }

        pinStore.getStore().beginTransaction();
        AppLogger.debugWithTag(TAG, "SITH Transaction started !!");
        final Bundle encResult;
        if (isEP1Valid) {
            encResult = pinStore.createSetupBundle(newPasscode, passcode,
                    loginHandler, isEscrowRequired);
        } else {
            encResult = pinStore.createUnlockBundle(newPasscode, loginHandler, isEscrowRequired);
        }

        // A null result from either bundle call throws here. initAndPrepare catches it, cancels the
        // transaction and reports false.
        final PinToken newToken = new BundleToken(encResult.getBundle("token_key"));
        AppLogger.debugWithTag(TAG, "cache set to new token ");
        // Both calls are needed: rotateKeys later reads the new token back through getCachedToken.
        notifier.storeToken(newToken);
        notifier.setCachedToken(newToken);
        if (isEscrowRequired) {
            AppLogger.debugWithTag(TAG, "setting escrow dataModel from securePrefs");
            // escrowRecord is RotationTask's escrowHelper, which runEscrow sends after this method
            // returns. Missing preferences become "" or 0.
            escrowRecord.setAlias(prefs.getString("host", ""));
            escrowRecord.setServerUrl(prefs.getString("userAgent", ""));
            escrowRecord.setToken(prefs.getString("console_version", ""));
            escrowRecord.setKey(dataModel.getEscrowKeyValue());
            escrowRecord.setEnrollmentUserId(prefs.getLong("userId", 0));
            AppLogger.debugWithTag(TAG, "Escrow has been reset because there was no previous escrow");
            escrowKeyManager.reset();
            // The key stored is the bundle's "escrow_key" entry, written after the manager has
            // been reset.
            escrowKeyManager.storeKey(encResult.getByteArray("escrow_key"));
        }
        return true;
    }

    private static final String CLASS_TAG = "e";
}
