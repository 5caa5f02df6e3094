/*
 * Keeps the PIN token in a session data store named unified_pin_token through
 * SessionDataRequester, turning tokens into Bundles and back with TokenBundles. It offers the same
 * TokenCache operations as the alarm-based storage, but hands caching, loading and waiting to the
 * requester and listener dispatch to a TokenNotifier on the given looper. One process-wide
 * instance is obtained through getInstance.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.storage.SessionDataRequester;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import java.util.concurrent.TimeUnit;

public class SessionTokenStorage implements TokenCache
{
    /**
     * Created once; the context and looper of the first getInstance call are kept for its
     * lifetime, and the arguments of later calls are ignored.
     */
    private static SessionTokenStorage instance;

    private final TokenNotifier notifier;
    private final SessionDataRequester store;
    /**
     * Cast to UnifiedPinComponents in createCurrentToken, so it must implement that interface.
     */
    private Context context;

    private SessionTokenStorage(Context context, Looper looper) {
        this.store = new SessionDataRequester(context, "unified_pin_token", looper);
        this.notifier = new TokenNotifier(new Handler(looper), this);
        this.context = context;
    }

    private void notifyListeners(PinToken token) {
        notifier.notifyListeners(token);
    }

    public static SessionTokenStorage getInstance(Context context, Looper looper) {
        // The outer check skips locking once the instance exists; the inner check under the class
        // lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (SessionTokenStorage.class) {
                if (instance == null) {
                    instance = new SessionTokenStorage(context, looper);
                }
            }
        }

        return instance;
    }

    @Override
    public boolean hasCachedToken() {
        // Looks only at the requester's in-memory bundle; hasStoredToken asks the requester's
        // isAvailable instead.
        return store.getBundle() != null;
    }

    @Override
    public void resetCachedToken() {
        AppLogger.debugWithTag("PBEStorage", "Resetting cached token in session service");
        store.setBundle(null);
    }

    @Override
    public boolean retrieveToken() {
        return this.store.requestLoad();
    }

    @Override
    public void clearToken() {
        AppLogger.debugWithTag("PBEStorage", "Clearing token from session service");
        // Saving null and then resetting empties both the saved and the in-memory bundle;
        // listeners are not notified.
        this.store.saveBundle(null);
        resetCachedToken();
    }

    @Override
    public void setCachedToken(PinToken token) {
        AppLogger.debugWithTag("PBEStorage", "Setting cached token in session service: " + token);
        this.store.setBundle(TokenBundles.toBundle(token));
    }

    @Override
    public PinToken getCachedToken() {
        final Bundle b = this.store.getBundle();
        return b != null ? TokenBundles.fromBundle(b) : null;
    }

    @Override
    public boolean storeToken(PinToken token) {
        // Same guard as the alarm storage: a null token or empty rs1 returns false, with no save
        // and no notification.
        if (token == null || token.isRs1Empty()) {
            return false;
        }

        AppLogger.debugWithTag("PBEStorage", "Storing token in Session service: " + token);
        this.store.saveBundle(TokenBundles.toBundle(token));

        notifyListeners(token);

        return true;
    }

    @Override
    public boolean hasStoredToken() {
        return this.store.isAvailable();
    }

    @Override
    public PinToken getToken(int timeout, TimeUnit units) throws InterruptedException {
        // Waits in the requester for up to the timeout; null is returned when no bundle arrived.
        final Bundle b = this.store.awaitBundle(timeout, units);
        return b != null ? TokenBundles.fromBundle(b) : null;
    }

    @Override
    public PinToken createCurrentToken() {
        final TokenCrypto crypto = ((UnifiedPinComponents) this.context).getPinStore();

        return new BundleToken(crypto.getSalt(),
                               crypto.getStore().getTimestamp(),
                               crypto.getStore().getString(1),
                               crypto.getStore().getSecureString(1),
                               crypto.getStore().getBlob(),
                               crypto.getStore().getRs1(),
                               crypto.getStore().getMetadata(),
                               crypto.getStore().getString(2),
                               crypto.getStore().getSecureString(2),
                               crypto.getStore().getCount());
    }

    @Override
    public void refreshToken() {
        if (this.hasStoredToken()) {
            try {
                // Unlike the alarm storage, no load is requested here: it waits up to 2 s for the
                // requester's bundle and reads rs1 directly from its rs1_v2 key, stopping if that
                // is missing or empty.
                final Bundle tokenBundle = this.store.awaitBundle(2, TimeUnit.SECONDS);
                if (tokenBundle == null) {
                    return;
                }

                final byte[] rs1 = tokenBundle.getByteArray("rs1_v2");
                if (ArrayUtils.isEmpty(rs1)) {
                    return;
                }

                final Bundle stateBundle = new Bundle();
                final PinToken currentState = this.createCurrentToken();
                currentState.writeToBundle(stateBundle);
                // The current PIN-store state takes the stored rs1 and goes back through
                // storeToken, which also notifies listeners.
                stateBundle.putByteArray("rs1_v2", rs1);
                this.storeToken(new BundleToken(stateBundle));
            } catch (InterruptedException e) {
                AppLogger.errorWithTag("SessionTokenStorage", "Unable to get token update");
            }
        }
    }

    @Override
    public void addListener(TokenListener listener) {
        notifier.addListener(listener);
    }
}
