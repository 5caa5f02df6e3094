/*
 * Initializes the shared SDKContext from a PinToken alone, taking the token from the pin store on
 * disk, then from the TokenCache, then from the TokenService, and stopping at the first non-null
 * one. Unless skipSdkCheck is set, call first runs canInitialize to make sure unified-pin state
 * allows loading keys without prompting the user. A token that was fetched is accepted only when
 * the pin store has no key ready or the token unlocks the pin store. If the context is idle, the
 * token's computePzleBox bytes become the init passcode. A full success stores the token in the
 * cache and resets the retry counter.
 */
package com.lanrilor.keymanagement.unifiedpin.task;

import android.content.Context;
import android.os.Bundle;

import com.lanrilor.keymanagement.unifiedpin.storage.BundleToken;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenBundles;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCache;
import com.lanrilor.keymanagement.unifiedpin.storage.TokenCrypto;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.ReportAdapterUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle initializing the SDKContext with a token.
 * <p/>
 * Unlike in {@link PasswordEscrowInitTask} the only data we have is the token. It is taken from disk, from the
 * cache or fetched from the token service.
 */
public class InitTask implements Callable<Boolean> {
    /**
     * Tag used only by ensureRs1's logging; TAG is used for every other message in this class.
     */
    private static final String CLASS_TAG = "b";
    private static final String TAG = "PBEInit";

    private final Context context;
    private final TimeUnit timeUnit;
    /**
     * Together with timeUnit, bounds each wait in awaitToken, getLocalBundle and the cache's
     * getToken.
     */
    private final int timeout;
    /**
     * Passed only to awaitToken, on the channel path.
     */
    private final int retryLimit;
    /**
     * When true, fetchToken waits on the token service's channel path; when false, it reads only
     * the local bundle.
     */
    private final boolean fromChannel;
    /**
     * When true, call skips canInitialize entirely.
     */
    private final boolean skipSdkCheck;

    public InitTask(Context context, int timeout, TimeUnit timeUnit, int retryLimit, boolean fromChannel, boolean skipSdkcontextCheck) {
        this.context = context;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.retryLimit = retryLimit;
        this.fromChannel = fromChannel;
        this.skipSdkCheck = skipSdkcontextCheck;
    }

    /**
     * Rebuilds a token from the fields persisted in the pin store's store and returns it only when
     * computePzleBox yields non-empty bytes for it. A stored token that can no longer derive the
     * passcode is therefore treated as absent, and call moves on to the cache.
     */
    private PinToken getTokenFromDisk(final TokenCrypto pinStore) {
        if (ArrayUtils.isEmpty(pinStore.getSalt())) {
            // cannot construct a token without a salt
            return null;
        }

        final PinToken diskToken = new BundleToken(pinStore.getSalt(), pinStore.getStore().getTimestamp(),
                pinStore.getStore().getString(1), pinStore.getStore().getSecureString(1), pinStore.getStore().getBlob(),
                pinStore.getStore().getRs1(), pinStore.getStore().getMetadata(),
                pinStore.getStore().getString(2), pinStore.getStore().getSecureString(2), pinStore.getStore().getCount());
        // Used here only as a validity check; the bytes are discarded, and call computes them
        // again before init.
        final byte[] calculatedPzle = pinStore.computePzleBox(diskToken);
        return ArrayUtils.isEmpty(calculatedPzle) ? null : diskToken;
    }

    /**
     * Returns null when no usable token arrives. An InterruptedException from either wait reaches
     * call, which declares Exception.
     */
    private PinToken fetchToken(final TokenService tokenService) throws InterruptedException {
        final PinToken token;

        if (fromChannel) {
            AppLogger.debugWithTag(TAG, "fetch from requestAndSaveTokenFromMemoryOrStorageOrChannel");
            token = tokenService.awaitToken(timeout, timeUnit, retryLimit);
        } else {
            // A null bundle means nothing local is available, so token stays null and call returns
            // false.
            final Bundle tokenBundle = tokenService.getLocalBundle(timeout, timeUnit);
            if (tokenBundle != null) {
                // A local bundle's token is rejected when its RS1 is empty; awaitToken results get
                // no such check here.
                final PinToken bundleToken = TokenBundles.fromBundle(tokenBundle);
                // a token without RS1 cannot be used
                token = bundleToken.isRs1Empty() ? null : bundleToken;
                AppLogger.debugWithTag(TAG, "fetched from localOnly " + (token != null ? token.isComplete() : null));
            } else {
                token = null;
            }
            AppLogger.debugWithTag(TAG, "getTokenFromLocalOrPeer " + (token != null ? token.isComplete() : null));
        }
        return token;
    }

    /**
     * Returns true at once when unified pin is disabled. Otherwise it requires all of: the pin is
     * not missing, the notifier holds a stored token, and no destroy is in progress. this.context
     * itself is cast to UnifiedPinComponents, so it must implement it.
     */
    private boolean canInitialize() {
        final boolean readyForLoadingKeysInMemory;
        // This local shadows the field; the Android context is reached through this.context below.
        final SDKContext context = SdkContextHolder.getSdkContext();

        final SDKDataModelImpl dataModel = new SDKDataModelImpl(this.context);
        if (!dataModel.isUnifiedPinEnabled()) {
            return true;
        }

        readyForLoadingKeysInMemory = !dataModel.isUnifiedPinMissing(this.context) &&
                ((UnifiedPinComponents) this.context).getNotifier().hasStoredToken() && !context.isDestroyInProgress();

        if (!readyForLoadingKeysInMemory) {
            AppLogger.errorWithTag(TAG, "Keys are destructed and SDK cannot be initialized without user prompt");
            return false;
        }

        return true;
    }

    /**
     * Initializes the SDKContext with a token from disk, from the cache or fetched from the token service.
     * <p/>
     *
     * {@inheritDoc}
     */
    @Override
    public Boolean call() throws Exception {
        if (!skipSdkCheck && !canInitialize()) {
            return false;
        }

        AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask initializing sdk context");
        // The application context must implement UnifiedPinComponents, or this cast throws.
        final Context context = this.context.getApplicationContext();
        UnifiedPinComponents app = (UnifiedPinComponents) context;

        final PinToken finalToken;
        final TokenService tokenService = app.getTokenService();
        final TokenCrypto pinStore = app.getPinStore();

        boolean success = false;
        final TokenCache notifier = app.getNotifier();

        // Order of precedence is disk, then cache, then fetch. A token found on disk or in the
        // cache skips the unlock check applied to fetched tokens.
        PinToken tempToken = getTokenFromDisk(pinStore);
        AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask getTokenFromDisk " + (tempToken != null ? tempToken.isComplete() : null));
        if (tempToken == null) {
            tempToken = notifier.getCachedToken();
            AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask getCachedToken " + (tempToken != null ? tempToken.isComplete() : null));

            // Called before the null check; ensureRs1 returns immediately for null, so only a
            // cached token whose RS1 is zero gets patched.
            ensureRs1(notifier, tempToken);

            // Nothing in the cache: fetch the token locally or over the channel.
            if (tempToken == null) {
                tempToken = fetchToken(tokenService);
                // If the pin store has no key ready, as on a fresh launch, the fetched token is
                // installed without an unlock check. It is cached only when its RS1 is non-empty.
                if (tempToken != null && !pinStore.isKeyReady()) {
                    AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask replacing token fresh launch " + (tempToken != null ? tempToken.isComplete() : null));
                    pinStore.setToken(tempToken);
                    if (!tempToken.isRs1Empty()) {
                        notifier.storeToken(tempToken);
                    }
                } else if (tempToken != null && tempToken.unlock(pinStore, true)) {
                    AppLogger.debugWithTag(TAG, "InitWithAlarmManagerOrP2PChannelTask replacing token same ep1 " + (tempToken != null ? tempToken.isComplete() : null));
                    pinStore.setToken(tempToken);
                    notifier.storeToken(tempToken);
                } else {
                    AppLogger.errorWithTag(TAG, "Token requested is incorrect or not present");
                    return Boolean.FALSE;
                }
            }
        }
        // Every path that reaches this point has a non-null token, because the fetch failure
        // returned above.
        finalToken = tempToken;

        final SDKContext sdkContext = SdkContextHolder.getSdkContext();
        // Only an idle context is initialized. Any other state counts as success without
        // re-deriving the passcode from the token.
        if (sdkContext.getCurrentState() == SDKContext.State.IDLE) {
            AppLogger.debugWithTag(TAG, "sdk context in idle state... initializing");
            final byte[] masterKeyPasscode = pinStore.computePzleBox(finalToken);
            if (ArrayUtils.isEmpty(masterKeyPasscode)) {
                AppLogger.errorWithTag(TAG, "could not getMasterKeyPasscode received token is not same as expected");
                // Both failure branches report INVALID_TOKEN and leave success false, so the token
                // is not stored.
                app.getRetryCounter().getAttemptLimit();
                ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.INVALID_TOKEN, "could not getMasterKeyPasscode received token is not same as expected");
            } else {
                AppLogger.debugWithTag(TAG, "Token: " + finalToken);
                sdkContext.init(context, masterKeyPasscode);
                // hasKey after init confirms that the derived passcode actually opened the master
                // key.
                if (!sdkContext.getKeyManager().hasKey()) {
                    AppLogger.errorWithTag(TAG, "invalid token for master key manager");
                    ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.INVALID_TOKEN, "invalid token for master key manager");
                    app.getRetryCounter().getAttemptLimit();
                } else {
                    success = true;
                    app.getRetryCounter().resetCounter();
                }
            }
        } else {
            success = true;
        }

        AppLogger.debugWithTag(TAG, "finished initializing sdk context");

        if (success && finalToken != null) {
            // On success the token is stored again, even when it came from the cache.
            notifier.storeToken(finalToken);
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * When validToken's RS1 is zero, waits up to timeout on the cache's getToken and copies a
     * non-zero RS1 into validToken in place. A null token or a non-zero RS1 returns immediately.
     * An interrupt is logged and leaves the token unchanged.
     */
    void ensureRs1(TokenCache notifier, PinToken validToken) {
        AppLogger.debugWithTag(CLASS_TAG, "ensureRS1()");
        if (validToken == null || !validToken.isRs1Zero()) {
            return;
        }

        try {
            final PinToken latestToken = notifier.getToken(timeout, timeUnit);
            if(latestToken != null && !latestToken.isRs1Zero()) {
                validToken.setRs1(latestToken.getRs1());
            }
        } catch (InterruptedException e) {
            AppLogger.warnWithTagAndThrowable(CLASS_TAG, "ensureRS1: error", e);
        }
    }
}
