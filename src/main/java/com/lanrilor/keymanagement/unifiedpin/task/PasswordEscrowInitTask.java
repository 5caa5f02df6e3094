/*
 * Initializes the SDKContext from a user passcode instead of a token. If the pin store has no key
 * ready, it first creates an unlock bundle, storing its escrow key and token. When the context is
 * idle or forceInit is set, it initializes the context with the pin store's encryption of the
 * passcode; a missing master key replaces the held context with a fresh one. On success it
 * rebuilds a token from the passcode hash and stored fields into the cache. If the passcode is not
 * yet escrowed and a record is given, it sends the escrow key, and a failure resets the context
 * again.
 */
package com.lanrilor.keymanagement.unifiedpin.task;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import java.util.concurrent.Callable;

/**
 * Class to handle initializing the SDKContext with a passcode.
 * We will have two cases.
 * 1) Create the token and initialize the context
 * 2) Create the token and initialize the context and record some escrow data.
 */
public class PasswordEscrowInitTask implements Callable<Boolean> {
    private final Context context;
    /**
     * Captured once in the constructor. The application context must implement
     * UnifiedPinComponents; tokenStore and escrowKeyManager come from it.
     */
    private final UnifiedPinComponents app;
    private final EscrowRecord escrowDataModel;
    private final AuthMetaData loginHandler;
    private final byte[] passcode;
    /**
     * When true, the context is initialized even if it is not idle.
     */
    private final boolean forceInit;
    private final TokenCrypto tokenStore;
    private final EscrowKeyManager escrowKeyManager;

    public PasswordEscrowInitTask(final Context context, final EscrowRecord escrowDataModel, final byte[] passcode,
                                  final AuthMetaData loginHandler, final boolean forceInit) {
        this.passcode = passcode;
        this.context = context;
        this.loginHandler = loginHandler;
        this.escrowDataModel = escrowDataModel;
        this.forceInit = forceInit;
        this.app = (UnifiedPinComponents) context.getApplicationContext();
        this.tokenStore = app.getPinStore();
        this.escrowKeyManager = app.getEscrowKeyManager();
    }

    /**
     * Uses the same field layout as InitTask.getTokenFromDisk, but with the passcode hash in place
     * of the stored salt, and without checking that the token derives a passcode.
     */
    private PinToken buildToken() {
        final PinToken currentToken;
        currentToken = new BundleToken(tokenStore.hash(passcode), tokenStore.getStore().getTimestamp(),
                tokenStore.getStore().getString(1), tokenStore.getStore().getSecureString(1), tokenStore.getStore().getBlob(),
                tokenStore.getStore().getRs1(), tokenStore.getStore().getMetadata(),
                tokenStore.getStore().getString(2), tokenStore.getStore().getSecureString(2), tokenStore.getStore().getCount());
        return currentToken;
    }

    @Override
    public Boolean call() throws Exception {
        boolean success = true;

        final SDKContext sdkContext = SdkContextHolder.getSdkContext();
        // Read once, before any init, so the idle check below sees the state at entry.
        SDKContext.State sdkContextState = sdkContext.getCurrentState();
        AppLogger.debugWithTag(TAG, "InitWithPasswordAndEscrowTask initializing sdk context");

        // With a null or empty passcode, the init step is skipped and success stays true, so a
        // token is still built and escrow may still run.
        final boolean isPasscodeProvided = !ArrayUtils.isEmpty(passcode);
        final boolean doNewInitialization = !tokenStore.isKeyReady();

        // First initialization: create the token and the escrow key from the passcode
        if (doNewInitialization) {
            // Results are saved only when both a token bundle and a non-empty escrow key come
            // back; otherwise nothing is stored and the flow continues.
            Bundle keys = tokenStore.createUnlockBundle(passcode, loginHandler, escrowKeyManager.isEscrowEnabled());
            final Bundle tokenBundle = keys != null ? keys.getBundle("token_key") : null;
            final byte[] escrowKey = keys != null ? keys.getByteArray("escrow_key") : null;
            if (tokenBundle != null && !ArrayUtils.isEmpty(escrowKey)) {
                final PinToken newToken = new BundleToken(tokenBundle);
                escrowKeyManager.storeKey(escrowKey);
                app.getNotifier().storeToken(newToken);
                escrowKeyManager.reset();
                AppLogger.debugWithTag(TAG, "InitWithPasswordAndEscrowTask created token for first time !!!");
            }
        }

        // Initialize the context when it is idle or a forced init is requested.
        if (isPasscodeProvided && (sdkContextState == SDKContext.State.IDLE || forceInit)) {
            AppLogger.debugWithTag(TAG, "sdk context in idle state... initializing");
            // An empty result fails the task without touching the context.
            final byte[] masterKeyPasscode = tokenStore.encrypt(passcode);
            if (!ArrayUtils.isEmpty(masterKeyPasscode)) {
                final byte[] decryptedPasscode = masterKeyPasscode;
                sdkContext.init(context, decryptedPasscode);
                final CryptoStore keyStore = sdkContext.getKeyManager();
                if (keyStore == null || !keyStore.hasKey()) {
                    // Discards the failed init by replacing the held context with a fresh one
                    // attached to the application context.
                    SdkContextHolder.resetSdkContext();
                    SdkContextHolder.getSdkContext().attachContext(context.getApplicationContext());
                    AppLogger.errorWithTag(TAG, "invalid token for master key manager");
                    success = false;
                }
            } else {
                success = false;
            }
        }

        final PinToken newToken;
        if (success) {
            // Build the token from the stored values and cache it.
            newToken = buildToken();
            AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask getToken " + newToken.isComplete());
            // set the token to our cache
            app.getNotifier().storeToken(newToken);
        }

        // Escrow only if an escrow record is given
        if (success && !escrowKeyManager.isPasscodeEscrowed() && escrowDataModel != null) {
            // Only SUCCESS counts. Any other result resets the context and makes call return
            // false.
            success = escrowKeyManager.sendEscrowKey(context, escrowDataModel) == DefaultEscrowKeyManager.Result.SUCCESS;
            if (!success) {
                AppLogger.errorWithTag(TAG, "unable to escrow ,deinit the sdkContext !!!");
                SdkContextHolder.resetSdkContext();
                SdkContextHolder.getSdkContext().attachContext(context.getApplicationContext());
            }
        } else if (success && !escrowKeyManager.isPasscodeEscrowed() && escrowDataModel == null){
            // A missing record only logs; success is unchanged.
            AppLogger.errorWithTag(TAG, "Need to escrow dataModel was empty");
        }
        return success;
    }

    private static final String TAG = "PBEInit";
}
