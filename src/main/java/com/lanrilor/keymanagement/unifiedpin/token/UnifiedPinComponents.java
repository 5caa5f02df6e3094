package com.lanrilor.keymanagement.unifiedpin.token;

import android.content.Intent;

import com.lanrilor.keymanagement.unifiedpin.escrow.EscrowKeyManager;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;

/**
 * Encapsulates the entry point for the token service for the rest of the app.
 */
public interface UnifiedPinComponents {
    /**
     * DefaultEscrowKeyManager casts the application context to this type, so the application class
     * must implement it.
     */
    EscrowKeyManager getEscrowKeyManager();
    /**
     * The cleared escrowed key is written through getPinStore().getStore().
     */
    TokenCrypto getPinStore();
    TokenCache getNotifier();
    Intent getUnlockIntent();
    TokenService getTokenService();
    RetryCounter getRetryCounter();

    /**
     * @return the channel used for key escrow
     */
    EscrowChannel getChannel();
}
