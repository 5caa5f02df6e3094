/*
 * Keeps a PIN token outside the process by storing it in the extras of a PendingIntent registered
 * with AlarmManager, and mirrors it in an in-memory cache. storeToken writes the token into an
 * intent built by createIntent and schedules a year-long alarm. retrieveToken fires that same
 * PendingIntent almost at once. getToken meanwhile waits on this object's monitor until storeToken
 * calls notifyAll or the timeout runs out. The cached token, the retrieving flag and the listener
 * set are shared state guarded by the instance lock, and listeners are called on the handler's
 * looper after each successful store.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanrilor.keymanagement.UnifiedPinService;
import com.lanrilor.keymanagement.unifiedpin.DefaultTokenChannel;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.util.AppLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public class AlarmTokenStorage implements TokenCache
{
    /**
     * Intent action and extra keys: SERVICE carries the token service's component, CHANNEL_ID the
     * channel id, and DATA the token bundle.
     */
    public static final String ACTION = "com.lanrilor.unifiedpin.intent.action.TOKEN_STORAGE";
    public static final String SERVICE = "service";
    public static final String CHANNEL_ID = "channel_id";
    public static final String DATA = "data";
    /**
     * Listeners are weak keys, so a listener held nowhere else can be garbage collected and
     * silently stop receiving tokens; the value is always null.
     */
    private final WeakHashMap<TokenListener, Object> listeners = new WeakHashMap<>();

    private final AlarmManager alarmManager;
    private final Context context;
    private final Handler handler;
    /**
     * In-memory copy of the token; null until stored, set, or lazily loaded by getCachedToken.
     */
    private PinToken cachedToken = null;
    /**
     * True once retrieveToken has scheduled a retrieval alarm, until storeToken runs; getToken
     * waits only while it is set.
     */
    private boolean retrieving = false;

    /**
     * The context is cast to UnifiedPinComponents in createIntent and createCurrentToken, so it
     * must implement that interface or those calls throw ClassCastException; listener callbacks
     * run on the given looper.
     */
    public AlarmTokenStorage(Context context, Looper looper) {
        this.context = context;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.handler = new Handler(looper);
    }

    private void notifyListeners(final PinToken token) {
        final ArrayList<TokenListener> listCopy;

        // The key set is copied under the lock so dispatch can iterate without holding it;
        // listeners added after the copy do not get this token.
        synchronized (this) {
            listCopy = new ArrayList<TokenListener>(listeners.keySet());
        }

        // Posting makes delivery asynchronous: storeToken returns before any listener runs, and
        // listeners run on the handler thread rather than the caller's.
        this.handler.post(() -> dispatchToken(listCopy, token));
    }

    private PinToken copyToken(PinToken token) {
        // Rebuilds the token as a BundleToken from its getters, passing null as the sixth
        // argument, the position createCurrentToken fills from the store's getRs1; the pzleBox is
        // not carried over.
        return new BundleToken(token.getRs1(),
                               token.timestamp,
                               token.getPartName(1),
                               token.getPartValue(1),
                               token.getDkSalt(),
                               null,
                               token.getMetadata(),
                               token.getPartName(2),
                               token.getPartValue(2),
                               token.getVersion());
    }

    private void dispatchToken(final ArrayList<TokenListener> listCopy, final PinToken token) {
        for (TokenListener l : listCopy) {
            l.onTokenStored(this, token);
        }
    }

    @Override
    public synchronized boolean hasCachedToken() {
        return cachedToken != null;
    }

    @Override
    public void resetCachedToken() {
        AppLogger.debugWithTag("PBEChannelToken", "resetCachedToken to null");
        // Only the memory copy is dropped; the PendingIntent and alarm remain, so hasStoredToken
        // can stay true and getCachedToken will reload from the stored intent.
        cachedToken = null;
    }

    @Override
    public synchronized boolean retrieveToken() {
        AppLogger.debugWithTag("PBEChannelToken", "retrieveToken from AM");
        final Intent intent = createIntent(null);
        // FLAG_NO_CREATE returns null when no matching pending intent is stored.
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        // PendingIntent matching ignores extras, so the data-less intent from createIntent(null)
        // finds the one storeToken registered; retrieving is true only when it exists.
        retrieving = pendingIntent != null;

        if (retrieving) {
            // Below Android M setExact is used; from M on setExactAndAllowWhileIdle lets the
            // wakeup alarm fire even while the device is idle. The trigger is elapsed realtime
            // plus 1 ms, so it fires almost immediately.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1, pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1, pendingIntent);
            }
        } else {
            // With nothing stored, notifyAll releases any thread still waiting in getToken from an
            // earlier retrieval instead of leaving it to its timeout.
            AppLogger.debugWithTag("PBEChannelToken",
                                   "retrieveToken: token not available in storage. notifyAll from thread " + Thread.currentThread().getName());
            this.notifyAll();  // can't block on non-existent storage
        }

        return retrieving;
    }

    @Override
    public void clearToken() {
        AppLogger.debugWithTag("PBEChannelToken", "clearToken " + Thread.currentThread().getName());
        final Intent intent = createIntent(null);
        // this will return null if it doesn't exist - we can't clear until we know it does exist
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_NO_CREATE);

        // Both the alarm and the PendingIntent are cancelled, so later FLAG_NO_CREATE lookups
        // return null; cachedToken is left as it is.
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    @Override
    public void setCachedToken(PinToken token) {
        AppLogger.debugWithTag("PBEChannelToken",
                               "setCachedToken: " + (cachedToken != null ? cachedToken.isComplete() : null));
        cachedToken = token;
    }

    @Override
    public synchronized PinToken getCachedToken() {
        // Lazy load: the stored intent is read only when memory is empty, and the token is rebuilt
        // from its DATA bundle with TokenBundles.fromBundle.
        if (cachedToken == null) {
            final Intent intent = getStoredIntent();
            if (intent != null) {
                final Bundle bundle = intent.getParcelableExtra(DATA);
                cachedToken = TokenBundles.fromBundle(bundle);
            }
        }

        return cachedToken;
    }

    @Override
    public synchronized boolean storeToken(PinToken data) {
        AppLogger.debugWithTag("PBEChannelToken",
                               "storeToken: " + (data != null ? data.isComplete() : null));

        // A null token or one with empty rs1 is refused with false, and nothing is stored, cached
        // or notified.
        if (data == null || data.isRs1Empty()) {
            return false;
        }

        final Intent intent = createIntent(data);

        // FLAG_UPDATE_CURRENT keeps the single PendingIntent with request code 0 and replaces its
        // extras with the new DATA, so only the latest token is held.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                                                               0,
                                                               intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT);

        cachedToken = data;
        // A non-wakeup alarm a year away keeps the PendingIntent registered so retrieveToken can
        // find and fire it later; setting it again replaces the earlier alarm for the same
        // PendingIntent.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                         SystemClock.elapsedRealtime() + TimeUnit.DAYS.toMillis(365),
                         pendingIntent);

        AppLogger.debugWithTag("PBEChannelToken",
                               "storeToken: notifyAll from thread " + Thread.currentThread().getName());
        // Clearing retrieving before notifyAll means a thread woken in getToken returns the new
        // cachedToken, and later getToken calls do not wait.
        retrieving = false;

        setCachedToken(data);

        this.notifyAll();

        notifyListeners(data);

        return true;
    }

    @Override
    public synchronized boolean hasStoredToken() {
        Intent intent = createIntent(null);
        final PendingIntent pendingIntent = PendingIntent.getService(context,
                                                                     0,
                                                                     intent,
                                                                     PendingIntent.FLAG_NO_CREATE);
        // True if either the memory copy or the PendingIntent exists; after resetCachedToken the
        // PendingIntent alone keeps this true.
        return hasCachedToken() || pendingIntent != null;
    }

    @Override
    public synchronized PinToken getToken(int timeout, TimeUnit units) throws InterruptedException {
        // wait releases the monitor so the synchronized storeToken can run and notifyAll. For
        // example, getToken(2, SECONDS) waits at most 2000 ms, while a timeout of 0 becomes
        // wait(0), which waits until notified. The result is null if no token has arrived.
        if (retrieving) {
            AppLogger.debugWithTag("PBEChannelToken",
                                   "getToken: retrieval in progress. waiting from thread " + Thread.currentThread().getName());
            this.wait(units.toMillis(timeout));
        }

        return cachedToken;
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
        // Re-stores the token from the current PIN-store state plus the rs1 read back from
        // storage. It fires the alarm, waits up to 2 s, and returns early if no token with rs1
        // came back.
        if (this.hasStoredToken()) {
            try {
                retrieveToken();
                final PinToken token = getToken(2, TimeUnit.SECONDS);
                if (token == null || token.isRs1Empty()) {
                    return;
                }

                final Bundle stateBundle = new Bundle();
                final PinToken currentState = this.createCurrentToken();
                currentState.writeToBundle(stateBundle);
                // Puts the retrieved rs1 under rs1_v2, replacing any value writeToBundle placed
                // there, while the other fields come from current state.
                stateBundle.putByteArray("rs1_v2", token.getRs1());
                storeToken(new BundleToken(stateBundle));
            } catch (InterruptedException e) {
                AppLogger.errorWithTag("AlarmManagerTokenStorag", "Unable to get token update");
            }
        }
    }

    @Override
    public synchronized void addListener(TokenListener listener) {
        this.listeners.put(listener, null);
    }

    public Intent createIntent(PinToken data) {
        // Action and component are the same on every call, which is what lets the
        // createIntent(null) lookups match the stored PendingIntent; SERVICE and CHANNEL_ID are
        // extras only and play no part in matching.
        final Intent intent = new Intent(ACTION).setComponent(UnifiedPinService.getComponentName(context)).putExtra(SERVICE,
                                                                                                                    ((UnifiedPinComponents)
                                                                                                                            this.context).getTokenService().getComponentName(
                                                                                                                            context));
        intent.putExtra(CHANNEL_ID, DefaultTokenChannel.buildChannelId(context));
        if (data != null) {
            final Bundle tokenBundle = new Bundle();
            // A copy built by copyToken is written rather than the caller's token, so the omitted
            // fields never reach the stored bundle.
            data = copyToken(data);
            intent.putExtra(DATA, data.writeToBundle(tokenBundle));
        }
        return intent;
    }

    public synchronized Intent getStoredIntent() {
        final Intent intent = createIntent(null);
        // this will return null if it doesn't exist - we can't try to get it until we know it does exist
        final PendingIntent pendingIntent = PendingIntent.getService(context,
                                                                     0,
                                                                     intent,
                                                                     PendingIntent.FLAG_NO_CREATE);

        Intent result = null;
        // PendingIntent.getIntent is looked up by reflection; any failure, including when no
        // PendingIntent was found, is logged and yields null.
        try {
            Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
            result = (Intent) getIntent.invoke(pendingIntent);
        } catch (Exception e) {
            AppLogger.warnThrowable("Unable to get pending operation from reflection", e);
        }

        return result;
    }

}
