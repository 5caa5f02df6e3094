/*
 * Obtains, shares and stores a PIN token across applications over a peer-to-peer channel, backed
 * by an in-memory TokenCache and a TokenCrypto store. A token request tries the memory cache
 * first, then a stored token that passes an rs1 check, then the cache's storage read, and finally
 * a channel refresh whose responses are collected so the newest is kept. Bundles pushed by other
 * apps arrive in storeData, which unlocks and persists them and may start a background passcode
 * rotation or an idle-app init; onDataAccepted may then wipe the app. Init, escrow and rotation
 * work is submitted to a named task queue. Results are posted to listeners registered in a map
 * that is locked on itself.
 */
package com.lanrilor.keymanagement.unifiedpin;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.lanrilor.keymanagement.unifiedpin.escrow.DefaultEscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.task.InitTask;
import com.lanrilor.keymanagement.unifiedpin.task.PasscodeRotationTask;
import com.lanrilor.keymanagement.unifiedpin.task.PasswordEscrowInitTask;
import com.lanrilor.keymanagement.unifiedpin.task.TokenRotationTask;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.SdkLoginSettings;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.sdk.ClearAppDataSender;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.lifecycle.DestroyPolicy;
import com.lanrilor.sdk.p2p.AbstractP2PChannel;
import com.lanrilor.sdk.p2p.ChannelRegistry;
import com.lanrilor.sdk.p2p.P2PChannel;
import com.lanrilor.sdk.p2p.ResponseCollector;
import com.lanrilor.sdk.p2p.ResponseListener;
import com.lanrilor.sdk.p2p.TimeoutPolicy;
import com.lanrilor.sdk.p2p.TimeoutPolicyProvider;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;

import app.taskqueue.BackgroundTasks;
import app.taskqueue.ComplianceLogger;
import app.taskqueue.TaskFuture;
import app.taskqueue.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles.fromBundle;
import static com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles.isNewer;
import static com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles.toBundle;

public class DefaultTokenChannel extends AbstractP2PChannel implements TokenService, TokenCache.TokenListener,ResponseListener {

    // Configure the task queue used by this channel
    static {
        // Runs once when the class loads, so the queue is configured under the same
        // "DefaultTokenChannel" name that every submit call below uses before any submit can
        // happen.
        HttpRequestHelper.getInstance().configure("DefaultTokenChannel", -1);
    }

    /**
     * Used only by fireTokenResponse to move listener calls onto the callback looper's thread when
     * they are fired from another thread.
     */
    private final Handler looperHandler;
    /**
     * Built on the same looper as looperHandler, so escrow, init and rotation notifications also
     * run on that one thread.
     */
    private final Handler callbackHandler;
    private final TokenCache tokenCache;
    private final TokenCrypto tokenStore;
    /**
     * Used as a set: registerListener always stores a null value, so only the keys matter, and a
     * listener registered twice is held once. Every read and write synchronizes on this map.
     */
    private Map<TokenService.Listener, Object> listeners2 = new HashMap<>();

    /**
     * Casts the application context to UnifiedPinComponents, so construction throws
     * ClassCastException if the application class does not implement it. Registering on the cache
     * routes stored-token events to onTokenStored, and registering on itself routes channel
     * replies to onDataResponse.
     */
    public DefaultTokenChannel(final Context appContext, final Looper callbackLooper, final TokenCache tokenCache) {
        super(appContext, callbackLooper);
        looperHandler = new Handler(callbackLooper);
        UnifiedPinComponents components = (UnifiedPinComponents) appContext.getApplicationContext();
        tokenStore = components.getPinStore();
        callbackHandler = new Handler(callbackLooper);
        this.tokenCache = tokenCache;
        this.tokenCache.addListener(this);
        this.addListener(this);
    }

    public static final String buildChannelId(final Context context) {
        String accumulator = getPreferences(context).getString("host", "").toLowerCase();
        if (!accumulator.startsWith("http") && !accumulator.startsWith("https")) {
            accumulator = "https://" + accumulator;
        }
        accumulator = TextUtils.isEmpty(accumulator) ? "" : Uri.parse(accumulator).getHost();
        accumulator += getPreferences(context).getString("groupId", "");
        accumulator += "unifiedpin";
        return accumulator;
    }

    /**
     * Checks three sources in turn: the memory cache, then a token rebuilt from the store that
     * passes the rs1 check, then readFromStorageAndP2P2, which may block for up to the timeout
     * while storage and the channel are tried.
     */
    @Override
    public PinToken awaitToken(int timeout, TimeUnit timeoutUnit, int minResponses) throws InterruptedException {
        AppLogger.debugWithTag("DefaultTokenChannel", "SITH requestAndSaveTokenFromMemoryOrStorageOrChannel "+ " minResponses=" + minResponses);
        // Internal in memory cache used to retrieve the same token for the same request
        PinToken pbeRecord = tokenCache.getCachedToken();
        if (pbeRecord == null) {
            pbeRecord = getCachedToken();
            // A valid stored token is put into the TokenCache
            if (pbeRecord != null) {
                // Caching the verified token lets the next call return from memory without
                // rebuilding it and computing rs1 again.
                tokenCache.storeToken(pbeRecord);
            } else {
                pbeRecord = readFromStorageAndP2P2(timeout, timeoutUnit, minResponses);
            }
        }
        AppLogger.debugWithTag("PBEStorage", "requestAndSaveTokenFromMemoryOrStorageOrChannel return token :" + (pbeRecord != null ? pbeRecord.isComplete() : null));
        return pbeRecord;
    }

    /**
     * Bypasses the memory cache and storage and always asks the channel, blocking until
     * minResponses replies arrive or the timeout passes.
     */
    @Override
    public PinToken awaitTokenReady(int timeout, TimeUnit timeoutUnit, int minResponses) throws InterruptedException {
        AppLogger.debugWithTag("PBEChannelToken", "SITH " + "requestTokenFromChannel() called with: timeout = [" + timeout + "], timeoutUnit = [" + timeoutUnit + "], minResponses = [" + minResponses + "]");
        PinToken pbeRecord = fetchTokenFromChannel(timeout, timeoutUnit, minResponses);
        AppLogger.debugWithTag("PBEChannelToken", " requestTokenFromChannel() return token :" + (pbeRecord != null && pbeRecord.isComplete()));
        return pbeRecord;
    }

    /**
     * Reads the token from memory, then from storage and finally from other apps through the channel.
     */
    private PinToken readFromStorageAndP2P2(int timeout, TimeUnit timeoutUnit, int minResponses) throws InterruptedException {
        AppLogger.debugWithTag("PBEStorage", "readFromStorageAndP2P() called with: timeout = [" + timeout
                + "], timeoutUnit = [" + timeoutUnit + "], minResponses = ["
                + minResponses + "]");
        // The cache is checked again here, so a token stored after the caller's own check is
        // returned without touching storage or the channel.
        PinToken pbeRecord = tokenCache.getCachedToken();
        AppLogger.errorWithTag("PBEStorage", "readFromStorageAndP2P() getCachedToken :" + (pbeRecord != null ? pbeRecord.isComplete() : null));
        if (pbeRecord == null) {
            AppLogger.debugWithTag("PBEStorage", "readFromStorageAndP2P() read from AlarmManager");
            // retrieveToken is called before hasStoredToken and getToken. On API levels below 23
            // the storage wait is skipped entirely and the request falls through to the channel.
            tokenCache.retrieveToken();
            if (Build.VERSION.SDK_INT >= 23 && tokenCache.hasStoredToken()) {
                pbeRecord = tokenCache.getToken(timeout, timeoutUnit);
            }
            // Reached when storage held nothing or getToken produced nothing within the timeout.
            if (pbeRecord == null) {
                pbeRecord = fetchTokenFromChannel(timeout, timeoutUnit, minResponses);
            }
            AppLogger.debugWithTag("PBEStorage", "end " + "requestAndSaveTokenFromMemoryOrStorageOrChannel");
        }
        AppLogger.debugWithTag("PBEStorage", " readFromStorageAndP2P() return token :" + (pbeRecord != null &&pbeRecord.isComplete()));
        return pbeRecord;
    }

    /**
     * Despite the name, it does not read the memory cache. It builds the current token through
     * createCurrentToken only when the store has a non-empty salt, and keeps it only if computeRs1
     * succeeds on it. Otherwise it returns null.
     */
    private PinToken getCachedToken() {
        PinToken pbeRecord = null;
        if (!ArrayUtils.isEmpty(tokenStore.getSalt())) {
            // Read the stored token
            pbeRecord = tokenCache.createCurrentToken();
            //validity of token will check by decrypting rs1
            if (tokenStore.computeRs1(pbeRecord) == null) {
                pbeRecord = null;
            }
        }
        return pbeRecord;
    }

    /**
     * This method called to fetch the token from PBEChannel.
     *
     * @param timeoutUnit
     * @param timeout
     * @return the newest token received, or null
     */
    private PinToken fetchTokenFromChannel(int timeout, TimeUnit timeoutUnit, int minResponses) throws InterruptedException {
        // The comparator returns 1 only when the first bundle parses and is newer than the second,
        // and -1 in every other case, never 0. Two equally new tokens are therefore ordered as
        // "not newer", and an unparseable first bundle always ranks lower.
        ResponseCollector accumulator = new ResponseCollector(appContext, minResponses,
                (bundle1, bundle2) -> fromBundle(bundle1) != null && isNewer(fromBundle(bundle1), fromBundle(bundle2)) ? 1 : -1);
        // The collector is registered before refresh so that replies arriving right after the pull
        // are counted, and it is removed after the wait so that later replies are not added to it.
        this.addListener(accumulator);

        // A refresh is only triggered when the registry knows a channel with this id. Otherwise
        // the wait below runs without a new pull and can only be satisfied by replies that arrive
        // anyway.
        if (((ChannelRegistry) appContext.getApplicationContext()).getChannel(getId()) != null) {
            AppLogger.debugWithTag("PBEStorage", "pull from channel called to retrive token from other apps");
            refresh();
        }
        PinToken pbeRecord = fromBundle(accumulator.awaitResponses(timeout, timeoutUnit));
        this.removeListener(accumulator);
        AppLogger.debugWithTag("Channel", "SITH" + "fetchToken() return token :" + (pbeRecord != null && pbeRecord.isComplete()));
        return pbeRecord;
    }

    /**
     * Default preferences of the application context, which hold the "unifiedpin_change_passcode"
     * flag read by hasToken and the "token_applied" flag written by onDataAccepted.
     */
    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
    }

    /**
     * Notifies listeners of cache initialization status through {@link TokenService.Listener#onEscrowStateChanged(boolean)}.
     *
     * @param status whether or not the cache was successfully initialized
     */
    private void fireTokenListeners(final Boolean status) {
        // Copies the listeners under the lock and calls them later on the callback handler,
        // outside the lock, so a listener may unregister itself during the call. Listeners
        // registered after the copy is taken miss this event.
        AppLogger.debugWithTag("PBEInit", "fireValidateInitResponse " + status);
        final ArrayList<TokenService.Listener> null_notifiers;

        synchronized (listeners2) {
            //noinspection unchecked
            null_notifiers = new ArrayList<>(listeners2.keySet());
        }
        Handler h = this.callbackHandler;
        h.post(() -> {
            for (TokenService.Listener s : null_notifiers) {
                s.onEscrowStateChanged(status);
            }
        });
    }

    /**
     * Notifies listeners of escrow key validation result through {@link Listener#onKeyRetrieved(boolean, byte[])} .
     *
     * @param status     whether or not passphrase was successfully validated
     * @param passphrase the passphrase used in validation
     */
    private void fireValidateRotationResponse(final Boolean status, byte[] passphrase) {
        // Uses the same snapshot-then-post pattern as fireTokenListeners, but reports through
        // onKeyRetrieved and passes the passphrase on to each listener.
        AppLogger.debugWithTag("PBERotate", "fireValidateRotationResponse " + status);
        final ArrayList<TokenService.Listener> null_notifiers;

        synchronized (listeners2) {
            //noinspection unchecked
            null_notifiers = new ArrayList<>(listeners2.keySet());
        }
        Handler h = this.callbackHandler;
        h.post(() -> {
            for (TokenService.Listener s : null_notifiers) {
                s.onKeyRetrieved(status, passphrase);
            }
        });
    }

    /**
     * Submits an init task and notifies listeners of its result.
     *
     * @param minResponses The Minimum number of responses to accept
     * @return {@link TaskFuture<Boolean>} that determines whether or not a token has been retrieved/applied
     */

    @Override
    public TaskFuture<Boolean> requestToken(boolean warmUp, int timeout, TimeUnit timeoutUnit, int minResponses) {
        // When submit returns null, no callbacks are attached and the null goes back to the
        // caller. A successful task can still report false, which is passed through unchanged, and
        // a failed task reports false.
        AppLogger.debugWithTag("PBEInit", "empty init called " + warmUp + "--" + timeout + "--" + timeoutUnit + "--" + minResponses);

        TaskFuture<Boolean> result = HttpRequestHelper.getInstance().submit("DefaultTokenChannel", new InitTask(appContext, timeout, timeoutUnit, minResponses, warmUp, false));

        if (result != null) {
            result.addCallback(new ComplianceLogger<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    fireTokenListeners(result);
                }

                @Override
                public void onFailure(Exception e) {
                    fireTokenListeners(false);
                }
            });
        }
        return result;
    }

    @Override
    public TaskFuture<Boolean> observeReady() {
        // Takes the timeout, time unit and retry count from the policy for this channel id, passes
        // the retry count as minResponses, and runs the request as a warm-up.
        TimeoutPolicy policy = TimeoutPolicyProvider.getPolicy(appContext);
        return requestToken(true, policy.getTimeout(getId()), policy.getTimeUnit(getId()), policy.getRetryCount(getId()));
    }

    @Override
    public void applyToken(byte[] passcode, PinToken newToken) {
        AppLogger.debugWithTag("PBERotate", "validateRotationPassphrase with newToken called");
        TaskFuture<Boolean> result = HttpRequestHelper.getInstance().submit("DefaultTokenChannel", new TokenRotationTask(appContext, passcode, newToken));
        if (result != null) {
            result.addSuccessCallback(isSuccess -> notifyRotationNewToken(newToken, isSuccess));
            result.addFailureCallback(e -> notifyRotationFailure(e));
        }
    }

    /**
     * Synchronized so that only one escrow init is submitted at a time. Success reports through
     * onKeyRetrieved, but failure reports through onEscrowStateChanged(false).
     */
    public synchronized TaskFuture<Boolean> initWithPassphraseForced(DefaultEscrowRecord escrowRecord, byte[] passphrase, AuthMetaData metaData, boolean forced) {
        // The monitor is held only while the task is submitted and its callbacks are attached, not
        // while the task runs. escrowKey synchronizes on the same object and calls in here, which
        // works because Java monitors are reentrant.
        AppLogger.debugWithTag("PBEInit", "init with passphrase called force " + forced);
        TaskFuture<Boolean> result = HttpRequestHelper.getInstance().submit("DefaultTokenChannel", new PasswordEscrowInitTask(appContext, escrowRecord, passphrase, metaData, forced));
        if (result != null) {
            result.addCallback(new ComplianceLogger<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    AppLogger.debugWithTag("DefaultTokenChannel", "IFutureCallback onSuccess " + result);
                    fireValidateRotationResponse(result, passphrase);
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.debugWithTag("DefaultTokenChannel", "IFutureCallback failure " + e);
                    fireTokenListeners(false);
                }
            });
        }

        return result;
    }

    @Override
    public synchronized TaskFuture<Boolean> escrowKey(DefaultEscrowRecord record, byte[] remoteToken, AuthMetaData metaData) {
        // Delegates with forced set to false, so escrowKey and the forced path share the same
        // callbacks and listener reporting.
        return initWithPassphraseForced(record, remoteToken, metaData, false);
    }

    @Override
    public void saveEscrowKeys(byte[] oldPasscode, byte[] newPasscode, AuthMetaData metaData) {
        AppLogger.debugWithTag("PBERotate", "validateRotationPassphrase with newPassphrase called");
        // On success, listeners receive newPasscode through onKeyStored. On an exception they
        // receive false and a null secret.
        TaskFuture<Boolean> result = HttpRequestHelper.getInstance().submit("DefaultTokenChannel", new PasscodeRotationTask(appContext, oldPasscode, newPasscode, metaData));
        if (result != null) {
            result.addSuccessCallback(isSuccess -> notifyRotationSuccess(newPasscode, isSuccess));
            result.addFailureCallback(e -> notifyRotationException(e));
        }
    }

    @Override
    public boolean hasToken() {
        // The key must be ready, no passcode change may be flagged, and the store must report
        // initialized. For example, a ready key with "unifiedpin_change_passcode" set to true
        // yields false, even when the store is initialized.
        SharedPreferences preferences = getPreferences();
        boolean isSaltAvailable = tokenStore.isKeyReady();
        // True only when the key is ready, no passcode change is pending and the store reports
        // initialized.
        boolean isStoredAndRotated =
                isSaltAvailable
                        && !preferences.getBoolean("unifiedpin_change_passcode", false)
                        && (tokenStore.isInitialized())
                ;
        AppLogger.debugWithTag("PBEStorage", "isTokenStoredAndRotated " + isStoredAndRotated);
        return isStoredAndRotated;
    }

    @Override
    public void unregisterListener(TokenService.Listener listener) {
        synchronized (listeners2) {
            listeners2.remove(listener);
        }
    }

    @Override
    public void registerListener(TokenService.Listener listener) {
        // Registration and removal use the listener's equals and hashCode, because the listeners
        // are map keys.
        synchronized (listeners2) {
            listeners2.put(listener, null);
        }
    }

    @Override
    public void clearToken() {
        // Clears the memory copy first, then the cache's stored token, then the crypto store, so
        // no later read from any of the three finds the old token.
        AppLogger.debugWithTag("PBEStorage", "clearToken called");
        tokenCache.resetCachedToken();
        tokenCache.clearToken();
        tokenStore.clear();
        AppLogger.infoWithTag("PBEStorage", "Token cleared from storage");
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    /**
     * Forwards a token received from another application to the token listeners.
     * @param forComponent {@link ComponentName}
     * @param p2PChannel a channel instance
     * @param localData the received token data
     * @param requestId the request id
     */

    @Override
    public void onDataResponse(ComponentName forComponent, P2PChannel p2PChannel, Bundle localData, int requestId) {
        // Replies with no component are ignored. Parsed tokens go to the TokenService listeners,
        // while collectors attached in fetchTokenFromChannel receive the raw bundles through their
        // own registration.
        if (forComponent != null) {
            // A bundle that fromBundle cannot parse is logged and not forwarded.
            PinToken pbeRecord = fromBundle(localData);
            AppLogger.debugWithTag("PBEChannelToken", "onDataResponse " + (pbeRecord != null ? pbeRecord.isComplete() : null));
            if (pbeRecord != null) {
                fireTokenResponse(forComponent, pbeRecord);
            }
        }
    }

    /**
     * Notifies token listeners of a received token from another application.
     *
     * @param forComponent the component to notify of the response
     * @param pbeRecord the token from the remote app
     */
    protected void fireTokenResponse(final ComponentName forComponent, final PinToken pbeRecord) {
        // When the current thread's looper is not the channel looper, the calls are posted to
        // looperHandler. On the channel looper they run directly, before this method returns. When
        // no listeners are registered, nothing is posted.
        final ArrayList<TokenService.Listener> listeners;
        synchronized (listeners2) {
            //noinspection unchecked
            listeners = new ArrayList<>(listeners2.keySet());
        }

        int count = listeners.size();
        AppLogger.debugWithTag("PBEChannelToken", "fireTokenResponse for " + forComponent + ", listeners=" + count);
        if (count > 0) {
            if (Looper.myLooper() != looper) {
                looperHandler.post(() -> notifyListeners(listeners, forComponent, pbeRecord));
            } else {
                for (Listener listener : listeners) {
                    listener.onServiceConnected(forComponent, DefaultTokenChannel.this, pbeRecord);
                }
            }
        }
    }

    /**
     * Runs the same loop as the direct branch of fireTokenResponse, for the case where the calls
     * were posted to the looper.
     */
    private void notifyListeners(ArrayList<Listener> listeners, ComponentName forComponent, PinToken pbeRecord) {
        for (Listener l : listeners) {
            l.onServiceConnected(forComponent, DefaultTokenChannel.this, pbeRecord);
        }
    }

    @Override
    public String getId() {
        // Recomputed on every call, so a change to the host or groupId preference changes the id
        // used for channel lookup and refresh.
        return buildChannelId(appContext.getApplicationContext());
    }

    @Override
    public String getName() {
        return "DefaultTokenChannel";
    }

    /**
     * Returns whether the bundle was stored, used for a metadata update, or handed to a passcode
     * rotation. A bundle with "ep1_mk" but no "ep1_wrapped_mk" is treated as legacy: the local
     * store's values for index 2 are copied into it, and the legacy flag later flips the second
     * argument passed to unlock.
     */
    @Override
    public boolean storeData(Bundle data) {
        boolean isLegacy = false;
        if (!data.containsKey("ep1_wrapped_mk") && data.containsKey("ep1_mk")) {
            isLegacy = true;
            tokenStore.getStore().setFlag(true);
            AppLogger.debugWithTag("PBEChannelToken", "store data for old app");
            data.putString("ep1_wrapped_mk", tokenStore.getStore().getString(2));
            data.putString("ep2_wrapped_mk", tokenStore.getStore().getSecureString(2));
            if (tokenStore.getStore().hasKey(2)) {
                data.putString("tk_ver", String.valueOf(3));
            }
        }
        PinToken pbeRecord = fromBundle(data);
        boolean status = false;
        AppLogger.debugWithTag("PBEChannelToken", "storeData token :" + (pbeRecord != null ? pbeRecord.isComplete() : null));
        AppLogger.debugWithTag("PBEChannelToken", "storeData token :" + pbeRecord);

        TokenBundles.clearSensitive(pbeRecord);
        // Save the data into storage.
        if (((ChannelRegistry) appContext).isEmpty() && pbeRecord != null) {
            if (!pbeRecord.isRs1Empty()) {
                // A token that is not usable is stored without an unlock attempt. A usable token
                // is stored only if it unlocks against the local store. The status then follows
                // the cache's storeToken result.
                if (!pbeRecord.isUsable() || pbeRecord.unlock(tokenStore, !isLegacy)) {
                    // Store the token and put it into the cache
                    tokenStore.setToken(pbeRecord);
                    status = tokenCache.storeToken(pbeRecord);
                    // Initialize the app if it is idle
                    if (status && pbeRecord.getMetadata() != null) {
                        PinToken cachedToken = tokenCache.getCachedToken();
                        if (cachedToken == null) {
                            cachedToken = pbeRecord;
                        }
                        initIfIdle(cachedToken);
                    }
                } else if (tokenStore.isKeyReady()) {
                    // Unable to unlock attempt to rotate passcode
                    rotatePasscodeInBackground(pbeRecord);
                    status = true;
                }
            } else if (pbeRecord.unlock(tokenStore, !isLegacy)) {
                if (pbeRecord.getMetadata() != null) {
                    tokenStore.getStore().setMetadata(pbeRecord.getMetadata());
                    tokenCache.refreshToken();
                    AppLogger.debugWithTag("PBEChannelToken", "Auth meta data updated");
                    status = true;
                }
            }
            AppLogger.debugWithTag("PBEChannelToken", "storeData return " + status);
            // Runs after either branch, whatever the status: metadata that marks the user as
            // unauthenticated triggers a SESSION_LOCK destroy.
            if (pbeRecord.getMetadata() != null && !pbeRecord.getMetadata().isUserAuthenticated) {
                AppLogger.debugWithTag("DefaultTokenChannel", "storeData: User is not authenticated");
                SdkContextHolder.getInstance().handleDestroy(DestroyPolicy.Event.SESSION_LOCK);
            }
        }
        return status;
    }

    /**
     * Marks the token as applied unless the app was wiped.
     *
     * @param data
     */
    @Override
    @SuppressLint("CommitPrefEdits")
    public void onDataAccepted(Bundle data) {
        // A bundle that fails to parse causes no wipe, so it still sets "token_applied". apply
        // writes the flag asynchronously.
        if (!wipeOnMaxAttempts(data)) {
            getPreferences().edit()
                    .putBoolean("token_applied", true)
                    .apply();
            AppLogger.debugWithTag("PBEStorage", "onDataUpdated PREF_TOKEN_APPLIED flag set");
        }
    }

    /**
     * Starts a background init only when the SDK is IDLE, rs1 is present and decryptable, and the
     * metadata marks the user as authenticated. The request waits one second for one response.
     */
    private void initIfIdle(PinToken pinToken) {
        boolean appIsIdle = SdkContextHolder.getInstance().getState() == SDKContext.State.IDLE;
        if (appIsIdle && !pinToken.isRs1Empty() && tokenStore.computeRs1(pinToken) != null) {
            if (pinToken.getMetadata().isUserAuthenticated) {
                AppLogger.infoWithTag("PBEChannelToken", "initializing app in background current state is IDLE");
                requestToken(false, 1, TimeUnit.SECONDS, 1);
            }
        }
    }

    /**
     * Runs the rotation synchronously on the calling thread, which is a background task when
     * called from rotatePasscodeInBackground. Exceptions are logged and not rethrown, and no
     * listener is notified either way.
     */
    private void rotatePasscode(byte[] passcode, PinToken newToken) {
        try {
            if (new TokenRotationTask(appContext, passcode, newToken).rotate()) {
                AppLogger.infoWithTag("DefaultTokenChannel", "Passcode rotated successfully");
                PinToken pinToken = tokenCache.getCachedToken();
                initIfIdle(pinToken);
            } else {
                AppLogger.infoWithTag("DefaultTokenChannel", "Passcode rotation failed");
            }
        } catch (Exception e) {
            AppLogger.errorWithTagAndThrowable("PBEChannelToken", "Token rotation failed", e);
        }
    }

    /**
     * Rotates the passcode in the background if an escrow key is stored.
     *
     * @param pbeRecord
     */
    private void rotatePasscodeInBackground(PinToken pbeRecord) {
        // When no escrow key is stored, nothing runs, even though storeData has already reported
        // true.
        byte[] oldPasscode = PbeKeyStore.loadEscrowKey(appContext);
        if (!ArrayUtils.isEmpty(oldPasscode)) {
            BackgroundTasks.execute(() -> rotatePasscode(oldPasscode, pbeRecord));
        }
    }

    /**
     * A token that parses but has no metadata clears every token copy and then requests an app
     * data clear. An unparseable bundle returns false without any wipe.
     */
    private boolean wipeOnMaxAttempts(Bundle data) {
        PinToken pbeRecord = fromBundle(data);
        // A token without metadata means the user reached the max attempts
        boolean wipe = pbeRecord != null && pbeRecord.getMetadata() == null;
        if (wipe) {
            AppLogger.debugWithTag("PBEChannelToken", "storeData clearing token !! wiping!!!");
            clearToken();
            AppLogger.warnWithTag("SDKClearApp", "app clear triggered by channel due to incorrect attempt reached");
            clearApp();
        }
        return wipe;
    }

    private void clearApp() {
        new ClearAppDataSender(appContext).clearAppData(ClearReasonCode.MAX_ATTEMPT_VIOLATION);
    }

    /**
     * Returns the local token as a bundle to share with other apps.
     *
     * @return Bundle
     */
    @Override
    public Bundle getLocalBundle(int timeout, TimeUnit timeUnit) throws InterruptedException {
        // Tries a decryptable stored token first and puts it into the memory cache. Failing that,
        // it uses the memory cache, then a storage read that waits up to 2 of timeUnit, and
        // finally a freshly created token when the key is ready. A token taken from the cache or
        // storage gets the store's blob when its pzle box is empty.
        AppLogger.debugWithTag("PBEChannelToken", "getLocalData called()");
        PinToken pbeRecord = getCachedToken();

        if (pbeRecord == null) {
            pbeRecord = tokenCache.getCachedToken();
            if (pbeRecord == null) {
                AppLogger.debugWithTag("PBEChannelToken", "retrieving token from storage");
                tokenCache.retrieveToken();
                pbeRecord = tokenCache.getToken(2, timeUnit);
            }

            if (pbeRecord != null) {
                if (pbeRecord.isPzleBoxEmpty()) {
                    pbeRecord.setPzleBox(tokenStore.getStore().getBlob());
                }
            } else if (tokenStore.isKeyReady()) {
                pbeRecord = tokenCache.createCurrentToken();
                AppLogger.debugWithTag("PBEChannelToken", "getLocalData(): data not null: " + false);
            }
        } else {
            tokenCache.setCachedToken(pbeRecord);
        }

        Bundle bundle = null;
        if (pbeRecord != null) {
            // Before bundling, the metadata is stamped with this app's package name and label, so
            // receivers see this app as the source.
            if (pbeRecord.getMetadata() != null) {
                pbeRecord.getMetadata().sourcePackage = appContext.getPackageName();
                pbeRecord.getMetadata().appName = SdkLoginSettings.getAppLabel(appContext);
            }
            bundle = toBundle(pbeRecord);
        }
        AppLogger.debugWithTag("PBEChannelToken", "getLocalData(): return data: " + (bundle != null));
        return bundle;
    }

    @Override
    protected boolean shouldAccept(Bundle data1, Bundle data2) {
        // A null data2 is passed through as a null token, so isNewer decides how a bundle compares
        // against nothing stored.
        boolean isNewer = isNewer(fromBundle(data1), data2 != null ? fromBundle(data2) : null);
        AppLogger.debugWithTag("PBEChannelChange", "isNewerData return " + isNewer);
        return isNewer;
    }

    /**
     * Notifies token listeners of the passcode rotation result.
     *
     * @param success
     */
    private void notifyRotationSuccess(byte[] passphrase, Boolean success) {
        // Passes the new passphrase as the secret, through onKeyStored rather than the
        // onKeyRetrieved used for escrow init.
        notifyRotationListeners(success, passphrase);
    }

    /**
     * Notifies listeners of an escrow key rotation exception
     *
     * @param e the exception
     */
    private void notifyRotationException(Exception e) {
        AppLogger.errorWithTag("PBERotate", "PBE: rotate exception: " + e);
        notifyRotationListeners(false, null);
    }

    /**
     * Notifies listeners of the result of applying a new token.
     *
     * @param newToken the new token that will be used
     * @param success  whether or not the token was applied successfully
     */
    private void notifyRotationNewToken(PinToken newToken, Boolean success) {
        // The secret is rs1 computed from the newly applied token, so listeners receive whatever
        // computeRs1 returns, including null.
        notifyRotationListeners(success, tokenStore.computeRs1(newToken));
    }


    /**
     * Notifies listeners of a failure in the token rotation process, should an Exception occur
     *
     * @param e the exception
     */
    private void notifyRotationFailure(Exception e) {
        AppLogger.errorWithTagAndThrowable("PBERotate", "PBE: rotate exception", e);
        notifyRotationListeners(false, null);
    }

    /**
     * Notify registered listeners about the rotation status and secret
     *
     * @param success a flag indicating success or failure
     * @param secret  secret of rotation or null upon failure
     */
    private void notifyRotationListeners(Boolean success, byte[] secret) {
        // Uses the same snapshot-then-post pattern as the other fire methods and reports through
        // onKeyStored.
        AppLogger.debugWithTag("PBERotate", "fireValidateRotationResponse " + success);
        final ArrayList<TokenService.Listener> null_notifiers;
        synchronized (listeners2) {
            null_notifiers = new ArrayList<>(listeners2.keySet());
        }
        Handler h = this.callbackHandler;
        h.post(() -> {
            for (TokenService.Listener s : null_notifiers) {
                s.onKeyStored(success, secret);
            }
        });
    }

    @Override
    public void onTokenStored(TokenCache tokenManager, PinToken pbeRecord) {
        // Only logs. Caching of the stored token is already handled by the TokenCache itself.
        AppLogger.debugWithTag("PBEChannelToken", "onTokenStored " + (pbeRecord != null ? pbeRecord.isComplete() : null));
    }

    @Override
    public void pushLocalData() {
        // Only publish when the application context allows it
        if ((appContext != null && appContext instanceof ChannelRegistry) && ((ChannelRegistry) appContext).isEmpty()) {
            super.pushLocalData();
        }
    }

    @Override
    public void notifyServiceChanged(ComponentName forComponent, ComponentName serviceComponent) {
        // Only forward the change when the application context allows it
        if (appContext != null && (appContext instanceof ChannelRegistry && ((ChannelRegistry) appContext).isEmpty())) {
            super.notifyServiceChanged(forComponent, serviceComponent);
        }
    }

    /**
     * Compares two bundles of TokenPin data
     *
     * @param data1 the first bundle
     * @param data2 the second bundle
     * @return whether or not the bundles are equal
     */
    @Override
    public boolean bundlesEqual(Bundle data1, Bundle data2) {
        // Two null bundles are equal. Otherwise the result is true only when data2 parses to a
        // non-null token equal to data1's token, so two bundles that both fail to parse compare
        // unequal.
        if (data1 == null && data2 == null) {
            return true;
        } else {
            PinToken token = fromBundle(data1);
            PinToken other = fromBundle(data2);
            return other != null && other.equals(token);
        }
    }

}
