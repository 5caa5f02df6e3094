package com.lanrilor.keymanagement.unifiedpin.storage;

import android.os.Handler;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Tells the token listeners of a storage, on the storage's handler, that a token was stored.
 * Listeners are held weakly, as AlarmTokenStorage holds its own.
 */
class TokenNotifier
{
    private final Handler handler;
    private final TokenCache source;
    /**
     * The values are unused, so the map acts as a weak set: a listener nothing else holds is
     * dropped.
     */
    private final WeakHashMap<TokenCache.TokenListener, Object> listeners = new WeakHashMap<>();

    TokenNotifier(Handler handler, TokenCache source)
    {
        this.handler = handler;
        this.source = source;
    }

    synchronized void addListener(TokenCache.TokenListener listener)
    {
        listeners.put(listener, null);
    }

    void notifyListeners(final PinToken token)
    {
        final ArrayList<TokenCache.TokenListener> copy;
        synchronized (this)
        {
            // Snapshot under the lock, so listeners added or collected meanwhile don't disturb the
            // posted loop.
            copy = new ArrayList<>(listeners.keySet());
        }
        // The snapshot holds the listeners strongly until the posted run ends.
        handler.post(() -> {
            for (TokenCache.TokenListener listener : copy)
            {
                listener.onTokenStored(source, token);
            }
        });
    }
}
