package com.lanrilor.keymanagement.unifiedpin.storage;

import java.util.concurrent.TimeUnit;

/**
 * Where the app keeps the unified PIN token between uses: an in-memory copy and a stored copy
 * that outlives it (alarm intent, session service or hardware-backed preferences).
 */
public interface TokenCache
{
    /**
     * In-memory copy only; hasStoredToken covers the stored one.
     */
    boolean hasCachedToken();

    /** Drops the in-memory copy only. */
    void resetCachedToken();

    /** Starts loading the stored token; true when a load is under way or nothing has to be loaded. */
    boolean retrieveToken();

    /** Drops the stored copy. */
    void clearToken();

    void setCachedToken(PinToken token);

    PinToken getCachedToken();

    /** Stores the token, caches it and tells the listeners; false for a token without rs1. */
    boolean storeToken(PinToken token);

    boolean hasStoredToken();

    /** Waits up to the timeout for the stored token. */
    PinToken getToken(int timeout, TimeUnit units) throws InterruptedException;

    /** The token described by the pin store's current values. */
    PinToken createCurrentToken();

    /** Stores the pin store's current values again under the stored rs1. */
    void refreshToken();

    void addListener(TokenListener listener);

    /**
     * TokenNotifier calls this on the storage's handler, not on the storing thread.
     */
    interface TokenListener
    {
        void onTokenStored(TokenCache source, PinToken token);
    }
}
