/*
 * Base for rotating the pin-store token. rotate validates the current passcode, then lets the
 * subclass's applyRotation begin a store transaction and put the new token in the cache. It
 * escrows if escrow is enabled and not yet done. rotateKeys then derives the new key from the
 * cached token, rotates the master key, ends the transaction and pushes the change on the
 * pin-change channel. The failure branches in rotate, rotateKeys and initAndPrepare's catch cancel
 * the transaction, reset the cached token and write back the RS1 bytes captured at construction.
 * escrowHelper is filled by the subclass and sent by runEscrow.
 */
package com.lanrilor.keymanagement.unifiedpin.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.crypto.SecureKeyStore;
import com.lanrilor.keymanagement.keychain.KeyChainSDKContext;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinChangeChannel;
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.util.AppLogger;

abstract class RotationTask {
    static final String TAG = "PBERotate";

    private final Context appContext;
    /**
     * RS1 read from the store when the task is constructed, before any rotation. It is written
     * back with setKeyBytes when a rotation fails.
     */
    private final byte[] fallbackKey;
    /**
     * The current passcode. It is validated first and then used as the old master-key passcode
     * when rotating.
     */
    private final byte[] passcode;
    // Escrow values filled in by the rotation and handed to the escrow manager.
    private final DefaultEscrowRecord escrowHelper;

    RotationTask(final Context context, final byte[] passcode) {
        this.appContext = context;
        this.passcode = passcode;
        // Read in the constructor, so the task must be built before the store's RS1 changes.
        this.fallbackKey = ((UnifiedPinComponents) appContext.getApplicationContext()).getPinStore().getStore().getRs1();
        this.escrowHelper = new DefaultEscrowRecord();
    }

    /**
     * Returns true only when rotateKeys yields a token. If the passcode check or the subclass
     * preparation fails, the result is false and the cancel branch here does not run (a thrown
     * failure is cancelled in initAndPrepare).
     */
    public Boolean rotate() throws Exception {
        // The held context must be a KeyChainSDKContext. The application context must also be a
        // ChannelRegistry, as rotateKeys is called with that cast.
        final KeyChainSDKContext sdkContext = (KeyChainSDKContext) SdkContextHolder.getSdkContext();
        final UnifiedPinComponents app = (UnifiedPinComponents) appContext.getApplicationContext();
        final TokenCrypto pinStore = app.getPinStore();
        final TokenCache notifier = app.getNotifier();
        final EscrowKeyManager escrowKeyManager = app.getEscrowKeyManager();
        final Context applicationContext = appContext.getApplicationContext();

        final boolean isInitAndPrepSuccess = initAndPrepare(sdkContext, escrowKeyManager, pinStore, notifier);
        PinToken newToken = null;

        if (isInitAndPrepSuccess) {
            AppLogger.debugWithTag(TAG, "SITH isInitAndPrepSuccess is true");
            // Starts true when the passcode is already escrowed. Rotation goes ahead when escrow
            // succeeded or is disabled; otherwise it is rolled back below.
            boolean escrowSuccess = escrowKeyManager.isPasscodeEscrowed();
            // run the escrow task , and check for returning value appropriately
            if (!escrowSuccess && escrowKeyManager.isEscrowEnabled()) {
                escrowSuccess = runEscrow(sdkContext, escrowKeyManager).equals(DefaultEscrowKeyManager.Result.SUCCESS);
            }
            if (escrowSuccess || !escrowKeyManager.isEscrowEnabled()) {
                newToken = rotateKeys(sdkContext, (ChannelRegistry) applicationContext, pinStore, notifier);
            } else {
                AppLogger.debugWithTag(TAG, "SITH failed prepare cancel transaction reset cache");
                // reset transaction and cache in case of failure
                pinStore.getStore().cancelTransaction();
                notifier.resetCachedToken();
                pinStore.getStore().setKeyBytes(fallbackKey);
            }
        }

        AppLogger.debugWithTag(TAG, "SITH UnifiedInputRotationTask return  newToken" + (newToken != null ? newToken.isComplete() : null));
        return newToken != null;
    }

    // if the key can be computed the transaction is ended and the change is broadcast on the channel,
    // else the transaction is cancelled and the cache reset
    private PinToken rotateKeys(SDKContext sdkContext, ChannelRegistry applicationContext,
                                TokenCrypto pinStore, TokenCache notifier) {
        // This is the token applyRotation placed in the cache. An idle context returns null here,
        // which makes rotate report false.
        final PinToken newToken = notifier.getCachedToken();
        if (sdkContext.getCurrentState() == SDKContext.State.IDLE) {
            return null;
        } else {
            if (passcode != null) {
                final P2PChannel unlockOperatorChannel = applicationContext.getChannel(UnifiedPinChangeChannel.buildChannelId(appContext));
                // The new token's computePzleBox bytes become the new master-key passcode. Null
                // means the token cannot derive it, and the rotation is rolled back.
                byte[] serverKey = pinStore.computePzleBox(newToken);

                if (serverKey != null) {
                    if (!passcode.equals(serverKey)) {
                        // Re-keys the master key from the old passcode to serverKey.
                        sdkContext.rotateMasterKey(appContext, passcode, serverKey);
                        AppLogger.debugWithTag(TAG, "Master Key rotation has been done");
                    }
                    // The transaction is committed before the version upgrade. A version-1 token
                    // moves the store to key version 2, version 2 and encryption flag 1.
                    pinStore.getStore().endTransaction();
                    if (newToken.getVersion() == 1) {
                        pinStore.getStore().setKeyVersion(2);
                        pinStore.getStore().setVersion(2);
                        pinStore.getStore().setEncryptionFlag(1);
                        AppLogger.debugWithTag(TAG, "Rotating to Token with encrypted keys");
                    }
                    AppLogger.debugWithTag(TAG, "SITH endTransaction");
                    notifier.storeToken(newToken);
                    // With no channel registered, the rotation still counts as done; only the
                    // broadcast is skipped.
                    if (unlockOperatorChannel != null) {
                        unlockOperatorChannel.pushLocalData();
                    } else {
                        AppLogger.errorWithTag(TAG, "Rotation done not broadcasting change of passcode");
                    }
                    AppLogger.debugWithTag(TAG, "SITH broadcast done on channel for rotate and token has been stored");
                } else {
                    AppLogger.debugWithTag(TAG, "SITH cannot get P cancel transaction reset cache");
                    pinStore.getStore().cancelTransaction();
                    notifier.resetCachedToken();
                    pinStore.getStore().setKeyBytes(fallbackKey);
                    return null;
                }
            }
        }

        return newToken;
    }

    /**
     * Without secure preferences, returns FAILURE without contacting the escrow manager, so rotate
     * rolls back.
     */
    private DefaultEscrowKeyManager.Result runEscrow(SDKContext sdkContext, EscrowKeyManager escrowKeyManager) {
        final DefaultEscrowKeyManager.Result escrowSuccess;
        if (sdkContext.getSecurePreferences() != null) {
            escrowSuccess = escrowKeyManager.sendEscrowKey(appContext, escrowHelper);
        } else {
            AppLogger.debugWithTag(TAG, "SITH skipping escrow");
            escrowSuccess = DefaultEscrowKeyManager.Result.FAILURE;
        }
        return escrowSuccess;
    }

    // Checks the passcode against the key manager (or the secure key store when idle)
    // and then applies the rotation of the subclass.
    private boolean initAndPrepare(SDKContext sdkContext, EscrowKeyManager escrowKeyManager, TokenCrypto pinStore, final TokenCache notifier) {
        // A non-idle context validates the passcode with its key manager. An idle one instead
        // checks that a SecureKeyStore opened with the passcode reads a non-empty master key. A
        // null passcode always fails.
        final SDKContext.State sdkContextState = SdkContextHolder.getSdkContext().getCurrentState();
        final boolean isValid;
        try {
            AppLogger.debugWithTag(TAG, "sdk context state " + sdkContextState);
            isValid = passcode != null
                    && (sdkContextState != SDKContext.State.IDLE
                    ? sdkContext.getKeyManager().validateKey(passcode)
                    : !TextUtils.isEmpty(new SecureKeyStore(appContext, passcode).readMasterKey()));
            if (isValid) {
                // The subclass result is returned directly; false stops rotate before escrow and
                // rotateKeys.
                return applyRotation(passcode, sdkContext, escrowKeyManager, escrowHelper, pinStore, notifier);
            } else {
                if (passcode == null) {
                    AppLogger.errorWithTag(TAG, "could not getMasterKeyPasscode");
                } else {
                    AppLogger.errorWithTag(TAG, "invalid token for master key manager");
                }
                return false;
            }
        } catch (Exception e) {
            AppLogger.errorWithTagAndThrowable(TAG, "exception while initializing sdkContext", e);
            // a failure inside applyRotation may leave its transaction open: cancel it as rotate does
            pinStore.getStore().cancelTransaction();
            notifier.resetCachedToken();
            pinStore.getStore().setKeyBytes(fallbackKey);
            return false;
        }
    }

    /**
     * Lets subclasses satisfy Callable<Boolean> by running rotate.
     */
    public Boolean call() throws Exception {
        return rotate();
    }

    /**
     * Contract: return true after beginning the store transaction and caching the new token.
     * Return false or throw to stop the rotation.
     */
    abstract boolean applyRotation(final byte[] passcodeFromUi,
                                   final SDKContext sdkContext, final EscrowKeyManager escrowKeyManager,
                                   final EscrowRecord escrowRecord, final TokenCrypto pinStore,
                                   final TokenCache notifier);
}
