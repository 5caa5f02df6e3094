/*
 * Rotates to a PinToken supplied by the caller. rotate rejects an incomplete token before any
 * passcode check. applyRotation begins the store transaction, installs the token in the pin store
 * and the cache, and initializes the context with the old passcode if it is idle. When escrow is
 * enabled and the existing escrow does not match, it fills the escrow record and stores the new
 * token's RS1 as the escrow key. RotationTask then escrows, derives the key from the cached token
 * and commits.
 */
package com.lanrilor.keymanagement.unifiedpin.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.util.AppLogger;

import java.util.concurrent.Callable;

public class TokenRotationTask extends RotationTask implements Callable<Boolean> {
    private static final String CLASS_TAG = "d";

    private final PinToken newToken;
    /**
     * Resolved from Koin when the task is built; it supplies only the escrow key value.
     */
    private final SDKDataModel dataModel = org.koin.java.KoinJavaComponent.get(SDKDataModel.class);

    public TokenRotationTask(final Context context, final byte[] passcode, PinToken newToken) {
        super(context, passcode);
        this.newToken = newToken;
    }

    @Override
    public Boolean rotate() throws Exception {
        AppLogger.debugWithTag(TAG, "SITH "+CLASS_TAG+ " rotation called ");
        // An incomplete token returns false before any validation or transaction, so nothing needs
        // rolling back.
        if (!newToken.isComplete()) {
            AppLogger.debugWithTag(TAG, "PBE: newToken is invalid UnifiedInputRotationTask return false");
            return false;
        }
        return super.rotate();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    boolean applyRotation(byte[] passcode, SDKContext sdkContext, EscrowKeyManager escrowKeyManager, EscrowRecord escrowRecord, TokenCrypto pinStore, TokenCache notifier) {
        pinStore.getStore().beginTransaction();
        AppLogger.debugWithTag(TAG, "SITH Transaction started !!");
        // Installed inside the transaction, so the cancel calls below apply after it.
        pinStore.setToken(newToken);

        // the cache holds the new token while the rotation runs
        notifier.setCachedToken(newToken);
        AppLogger.debugWithTag(TAG, "cache set to new token ");
        try {
            if (sdkContext.getCurrentState() == SDKContext.State.IDLE) {
                AppLogger.debugWithTag(TAG, "Initialize sdk as it is in idle state ");
                sdkContext.init(sdkContext.getContext(), passcode);
            }
        } catch (Exception e) {
            AppLogger.errorWithTagAndThrowable(TAG, "exception while initializing sdkContext", e);
            pinStore.getStore().cancelTransaction();
            return false;
        }
        SharedPreferences prefs = sdkContext.getSecurePreferences();
        if (prefs != null) {
            // True only when the passcode is already escrowed and the passcode equals the new
            // token's computePzleBox bytes; escrow is refreshed when it is enabled and this is
            // false.
            boolean isEscrowRequired = escrowKeyManager.isPasscodeEscrowed() && passcode.equals(pinStore.computePzleBox(newToken));
            AppLogger.debugWithTag(TAG, "SITH isEscrowRequired " + isEscrowRequired);
            if (escrowKeyManager.isEscrowEnabled() && !isEscrowRequired) {
                AppLogger.debugWithTag(TAG, "setting escrow dataModel from securePrefs");
                escrowRecord.setAlias(prefs.getString("host", ""));
                escrowRecord.setServerUrl(prefs.getString("userAgent", ""));
                escrowRecord.setToken(prefs.getString("console_version", ""));
                escrowRecord.setKey(dataModel.getEscrowKeyValue());
                escrowRecord.setEnrollmentUserId(prefs.getLong("userId", 0));
                escrowKeyManager.reset();
                AppLogger.debugWithTag(TAG, "SITH Escrow has been reset");
                // The escrow key here is computeRs1 of the new token, not a bundle entry as in
                // PasscodeRotationTask.
                escrowKeyManager.storeKey(pinStore.computeRs1(newToken));
            }
            return true;
        } else {
            // Without secure preferences, the transaction is cancelled and false stops the
            // rotation.
            pinStore.getStore().cancelTransaction();
            return false;
        }
    }
}
