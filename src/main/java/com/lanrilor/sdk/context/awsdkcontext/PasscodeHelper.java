/*
 * Checks passcodes against the store's policy, counts failed unlock attempts and hands accepted
 * passcodes to the token service that the given context provides. handlePasscodeEntry checks a new
 * passcode and its confirmation through validatePasscode, then saves escrow keys without waiting
 * and reports through the callback. authenticate hashes an entered passcode and then either
 * escrows it when the SDK state is IDLE, or compares it with the stored token and counts failures
 * through evaluateFailure. Attempt counts, policy and session data all live in the PasscodeStore
 * given to the constructor. Return codes tell outcomes apart: 10 means accepted, and 101 means the
 * result comes later through the callback.
 */
package com.lanrilor.sdk.context.awsdkcontext;

import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.keymanagement.unifiedpin.storage.PbeKeyStore;
import com.lanrilor.keymanagement.unifiedpin.storage.PinToken;
import com.lanrilor.keymanagement.unifiedpin.token.TokenService;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.login.biometric.BiometricHelper;
import com.lanrilor.login.ui.model.AuthMetaData;
import com.lanrilor.login.ui.session.PasscodeComplianceChecker;
import com.lanrilor.sdk.LanriLorSDKException;
import com.lanrilor.sdk.SDKStatusCode;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.ByteConverter;
import com.lanrilor.util.NetworkUtility;
import com.lanrilor.util.PatternChecks;

import org.koin.java.KoinJavaComponent;
import app.taskqueue.TaskFuture;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PasscodeHelper {
    /**
     * Captured once in the constructor; getPasscodeMode treats a null value as having no checker.
     */
    private PasscodeComplianceChecker complianceChecker;
    private PasscodeStore passcodeStore;

    public PasscodeHelper(PasscodeStore passcodeStore) {
        this.passcodeStore = passcodeStore;
        // Read once here, so this helper keeps using the checker the store returned at
        // construction time.
        this.complianceChecker = passcodeStore.getComplianceChecker();
    }

    /**
     * The count is read from and written back to the store, so it lasts as long as the store keeps
     * it.
     */
    private void incrementAttempts() {
        this.passcodeStore.setUnlockAttempts(this.passcodeStore.getUnlockAttempts() + 1);
    }

    /**
     * True only when exactly one attempt is left, e.g. limit 5 with 4 attempts used.
     * evaluateFailure calls this after incrementing, so the next failure locks the user out.
     */
    private boolean isLastAttempt() {
        int unlockAttempts = this.passcodeStore.getUnlockAttempts();
        int attemptLimit = this.passcodeStore.getAttemptLimit();
        if (attemptLimit - unlockAttempts == 1) {
            return true;
        }
        return false;
    }

    public static boolean isPredictable(char[] passcode) {
        return PatternChecks.isPredictablePattern(passcode);
    }

    /**
     * Casts the context without a check, so the caller must pass a context that implements
     * UnifiedPinComponents. A non-null result from the pin store's encrypt of the hash counts as a
     * match.
     */
    private boolean matchesStoredToken(byte[] hash, Context context) {
        return ((UnifiedPinComponents) context).getPinStore().encrypt(hash) != null;
    }

    /**
     * True only when the store reports exactly 1 retry, the checker finds the policy not met and
     * the session's authentication type is 1. Any other combination returns false.
     */
    public boolean isPasscodeRequired() {
        AuthMetaData session = this.passcodeStore.getLoginSettings().getSession();
        if (this.passcodeStore.getPasscodeRetries() != 1 || this.complianceChecker.isWithinPolicy(this.passcodeStore.getPolicyWrapper()) || session.passcodePolicy.authenticationType != 1) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first that fails decides the code: 2 too short, 12 over
     * 512 chars, 3 predictable, 8 lacks a letter or a digit, 9 too few special chars, 7 found in
     * history, 10 passes. For example, a 3-char passcode under complexity 4 returns 2 before any
     * other check runs.
     */
    public int validatePasscode(char[] passcode, Context context) {
        // The policy's complexity value acts as the minimum length.
        if (passcode.length < this.passcodeStore.getPolicyWrapper().getComplexity()) {
            return 2;
        }
        if (passcode.length > 512) {
            return 12;
        }
        // Predictable patterns are rejected only while the policy wrapper reports not enabled.
        if (!this.passcodeStore.getPolicyWrapper().isEnabled() && isPredictable(passcode)) {
            return 3;
        }
        // With warning days equal to 2, the alphanumeric rules apply, and the history count value
        // sets the minimum number of non-alphanumeric chars. For example, with history count 2,
        // "abc1!" has one special char and returns 9.
        if (this.passcodeStore.getPolicyWrapper().getWarningDays() == 2) {
            if (!hasLetterAndDigit(passcode)) {
                return 8;
            }
            if (countSpecialChars(passcode) < this.passcodeStore.getPolicyWrapper().getHistoryCount()) {
                return 9;
            }
        }
        // Compares the Base64 digest form, so the history must hold values produced the same way
        // as hashPasscode.
        if (this.passcodeStore.getHistoryTracker().matchesHistory(hashPasscode(passcode), context)) {
            return 7;
        }
        return 10;
    }

    public int getMaxAttempts() {
        return this.passcodeStore.getMaxAttempts();
    }

    public int getPasscodeMode() {
        // -1 signals that no checker was available when the helper was built.
        if (this.complianceChecker == null) {
            return -1;
        }
        return this.complianceChecker.getPasscodeMode();
    }

    public int getPasscodeLifetime() {
        return this.passcodeStore.getPasscodeLifetime();
    }

    /**
     * A limit of 0 or less turns lockout off. Otherwise the user is locked once attempts reach the
     * limit, e.g. limit 3 with 3 attempts.
     */
    public boolean isLockedOut() {
        int unlockAttempts = this.passcodeStore.getUnlockAttempts();
        int attemptLimit = this.passcodeStore.getAttemptLimit();
        if (attemptLimit > 0 && unlockAttempts >= attemptLimit) {
            return true;
        }
        return false;
    }

    public void clearState() {
    }

    public void setUserAuthenticated(boolean authenticated) {
        this.passcodeStore.setUserAuthenticated(authenticated);
    }


    /**
     * Registers a listener, then asks the token service to escrow the hash together with the pin
     * store's metadata. The listener removes itself on the first key retrieval or escrow state
     * change. A successful retrieval sends resultCode to the callback, and a failed one sends an
     * error. If the context is null or lacks UnifiedPinComponents, the method reports an error and
     * returns null.
     */
    private TaskFuture<Boolean> authenticateWithToken(final Context context, byte[] hash, final SdkContextController.ResultCallback callback, final int resultCode) {
        if (context == null || !(context instanceof UnifiedPinComponents)) {
            callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
            return null;
        }
        final UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context;
        final TokenService tokenService = unifiedPinComponents.getTokenService();
        final TokenService.Listener listener = new TokenService.Listener() {
            @Override
            public void onKeyRetrieved(boolean success, byte[] data) {
                tokenService.unregisterListener(this);
                if (success) {
                    callback.onResult(resultCode, null);
                } else {
                    callback.onError(new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
                }
            }

            @Override
            public void onEscrowStateChanged(boolean success){
                // Only unregisters; the callback is not called on this path.
                tokenService.unregisterListener(this);
            }

            @Override
            public void onKeyStored(boolean success, byte[] data){

            }

            @Override
            public void onServiceConnected(ComponentName componentName, TokenService service, PinToken pinToken){

            }


        };
        // Registered before the request, so a result that arrives right away is not missed.
        tokenService.registerListener(listener);
        return tokenService.escrowKey(null, hash, unifiedPinComponents.getPinStore().getStore().getMetadata());
    }


    /**
     * Saves escrow keys through the token service and reports success or failure only from
     * onKeyStored, which also unregisters the listener. The context is cast without a check.
     */
    private void saveEscrowKeysWithListener(final Context context, byte[] passcodeBytes, byte[] escrowKey, final SdkContextController.ResultCallback resultCallback, final int resultCode) {
        TokenService.Listener listener = new TokenService.Listener() {
            @Override
            public void onEscrowStateChanged(boolean success){

            }

            @Override
            public void onKeyRetrieved(boolean success, byte[] data) {
            }

            @Override
            public void onServiceConnected(ComponentName componentName, TokenService tokenService, PinToken pinToken){

            }

            @Override
            public void onKeyStored(boolean success, byte[] data) {
                ((UnifiedPinComponents) context).getTokenService().unregisterListener(this);
                if (success) {
                    resultCallback.onResult(resultCode, null);
                    return;
                }
                resultCallback.onError(new LanriLorSDKException(SDKStatusCode.SDK_CONTEXT_NOT_ABLE_TO_INITIALIZE));
            }
        };

        UnifiedPinComponents unifiedPinComponents = (UnifiedPinComponents) context;
        unifiedPinComponents.getTokenService().registerListener(listener);
        // The converted chars are registered with SecureWiper under the same tag 101 as the other
        // passcode buffers.
        char[] chars = ByteConverter.toChars(passcodeBytes);
        SecureWiper.registerChars(chars, 101);
        // Passes the escrow key, the hashed passcode and the store's authenticatePasscode result
        // for mode 1.
        unifiedPinComponents.getTokenService().saveEscrowKeys(escrowKey, hashPasscode(chars), this.passcodeStore.authenticatePasscode(chars, 1));

    }

    // Digests the passcode and returns the Base64 text of the digest as bytes.
    private byte[] hashPasscode(char[] passcode) {
        // Every intermediate buffer is registered with SecureWiper under tag 101. Flag 2 is
        // Base64.NO_WRAP, so the result has no line breaks.
        byte[] bytes = ByteConverter.toBytes(passcode);
        SecureWiper.registerBytes(bytes, (Integer) 101);
        byte[] digest = OpenSSLCryptUtil.getInstance().digest(bytes);
        SecureWiper.registerBytes(digest, (Integer) 101);
        byte[] bytes2 = Base64.encodeToString(digest, 2).getBytes();
        SecureWiper.registerBytes(bytes2, (Integer) 101);
        return bytes2;
    }

    /**
     * Steps run in order: no network returns 11, both inputs empty returns 0, an empty passcode or
     * a mismatch returns 1, then any code from validatePasscode other than 10. Otherwise the keys
     * are saved without waiting and the method returns 101. For example, "1234" against "1243"
     * returns 1.
     */
    public int handlePasscodeEntry(char[] passcode, char[] confirmation, SdkContextController.ResultCallback resultCallback, int resultCode, Context context) {
        if (!NetworkUtility.isNetworkConnected(context)) {
            return 11;
        }
        if (ArrayUtils.isEmpty(passcode) && ArrayUtils.isEmpty(confirmation)) {
            return 0;
        }
        if (ArrayUtils.isEmpty(passcode) || !Arrays.equals(passcode, confirmation)) {
            return 1;
        }
        int validatePasscode = validatePasscode(passcode, context);
        if (validatePasscode != 10) {
            return validatePasscode;
        }

        // The escrow key loaded from PbeKeyStore is saved together with the passcode.
        byte[] loadEscrowKey = PbeKeyStore.loadEscrowKey(context);
        byte[] bytes = ByteConverter.toBytes(passcode);
        SecureWiper.registerBytes(bytes, (Integer) 101);

        saveEscrowKeysWithListener(context, bytes, loadEscrowKey, resultCallback, resultCode);
        return 101;

    }


    /**
     * Returns 0 for an empty passcode. Returns 101 when the IDLE state sends the hash to escrow,
     * the evaluateFailure code on a mismatch, and 10 on a match.
     */
    public int authenticate(char[] passcode, SdkContextController.ResultCallback resultCallback, int resultCode, Context context, boolean waitForResult) {
        if (ArrayUtils.isEmpty(passcode)) {
            return 0;
        }
        SDKContext.State state = SdkContextHolder.getInstance().getState();
        SDKContext.State state2 = SDKContext.State.IDLE;
        // Hashed once and reused by every branch below.
        byte[] hashPasscode = hashPasscode(passcode);
        // In IDLE, 101 is returned even when authenticateWithToken returned null after reporting
        // an error itself.
        if (state == state2) {
            TaskFuture<Boolean> tokenFuture = authenticateWithToken(context, hashPasscode, resultCallback, resultCode);
            // Only an SDK_DECRYPTION_FAILED error is forwarded, and it is reported as an unknown
            // format; other failures are only logged.
            if (tokenFuture != null) tokenFuture.onFailure(error -> {
                AppLogger.debugWithTag("SDKPasscode", "onFailure SDKPasscodeHelper " + error);
                if (error instanceof SDKContextException && ((SDKContextException) error).getErrorCode() == SDKContextException.SDKErrorCode.SDK_DECRYPTION_FAILED) {
                    resultCallback.onError(new LanriLorSDKException(SDKStatusCode.SDK_INITIALIZE_FAILED_UNKNOWN_FORMAT));
                }
            });
            return 101;
        } else if (!matchesStoredToken(hashPasscode, context)) {
            return evaluateFailure();
        } else {
            // With waitForResult, this blocks the calling thread on the escrow future. Exceptions
            // from that future are logged, and success is still recorded below.
            if (waitForResult) {
                try {
                    FutureTask authenticateWithToken = authenticateWithToken(context, hashPasscode, resultCallback, resultCode);
                    if (authenticateWithToken != null) {
                        authenticateWithToken.get();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    AppLogger.errorWithTagAndThrowable("SITH", "Exception", e);
                }
            }
            onUnlockSuccess();
            return 10;
        }

    }

    /**
     * Increments first, then checks. With limit 3: the first failure returns 4, the second returns
     * 6 because one attempt is left, and the third returns 5 for lockout.
     */
    public int evaluateFailure() {
        incrementAttempts();
        if (isLockedOut()) {
            return 5;
        }
        return isLastAttempt() ? 6 : 4;
    }

    /**
     * Resets the attempt counter, marks the user authenticated, stamps the time of credential
     * entry and resets the biometric key obtained from Koin.
     */
    public void onUnlockSuccess() {
        this.passcodeStore.setUnlockAttempts(0);
        this.passcodeStore.setUserAuthenticated(true);
        this.passcodeStore.getLoginSettings().setLastCredEntryTime(System.currentTimeMillis());
        KoinJavaComponent.get(BiometricHelper.class).resetBiometricKey();
    }

    /**
     * Character.isLetter and isDigit accept Unicode letters and digits, not only ASCII. An empty
     * array returns false.
     */
    public static boolean hasLetterAndDigit(char[] passcode) {
        boolean hasLetter = false;
        boolean hasDigit = false;
        boolean result = false;
        for (int i = 0; i < passcode.length; i++) {
            if (Character.isLetter(passcode[i])) {
                hasLetter = true;
            }
            if (Character.isDigit(passcode[i])) {
                hasDigit = true;
            }
        }
        if (hasLetter && hasDigit) {
            result = true;
        }
        return result;
    }

    /**
     * Counts every char that is neither a letter nor a digit, spaces included; "a b!" gives 2.
     */
    public static int countSpecialChars(char[] passcode) {
        int count = 0;
        for (int i = 0; i < passcode.length; i++) {
            if (!Character.isLetterOrDigit(passcode[i])) {
                count++;
            }
        }
        return count;
    }
}
