package com.lanrilor.keymanagement.unifiedpin.escrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.keymanagement.unifiedpin.token.EscrowRecord;
import com.lanrilor.keymanagement.unifiedpin.token.UnifiedPinComponents;
import com.lanrilor.sdk.configuration.ConfigFlags;
import com.lanrilor.sdk.configuration.ConfigSource;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.koin.java.KoinJavaComponent;
import org.koin.core.parameter.DefinitionParameters;
import static org.koin.core.parameter.DefinitionParametersKt.parametersOf;

/**
 * Keeps one cached key until it is escrowed, and records the escrowed state in default shared
 * preferences so it survives restarts.
 */
public class DefaultEscrowKeyManager implements EscrowKeyManager {
    /**
     * Result of sendEscrowKey()
     */
    public enum Result {
        NO_ESCROW /* there was no key to escrow */,
        SUCCESS /* the key was escrowed by the server */,
        INCORRECT_HMAC /* the server rejected the request (HTTP 403) */,
        FAILURE /* the server returned any other error */
    }

    private static final String KEY_PASSCODE_ESCROWED = "passcode_escrowed";
    private static final String TAG = "PBEChannelToken";

    /**
     * Set by storeKey and zeroed in place after a successful escrow, so a non-null array may hold
     * only zeros.
     */
    private byte[] cachedKey = null;
    private final Context context;
    private final SharedPreferences preferences;

    public DefaultEscrowKeyManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /*
     * Overwrites the escrowed key on the server with a zeroed key and clears the local
     * escrow state. Only done when a passcode has previously been escrowed.
     */
    private void clearEscrowedKey() {
        if (!isPasscodeEscrowed()) {
            return;
        }

        // ArrayUtils.isEmpty covers an empty array; 32 bytes is the size sent when no key is
        // cached.
        if (cachedKey == null || ArrayUtils.isEmpty(cachedKey)) {
            cachedKey = new byte[32];
        }

        // the zeroed key is sent so that the copy held by the server is overwritten
        Arrays.fill(cachedKey, (byte) 0);

        // The record is built with an empty alias and passes the console version in the token slot
        // and the user id as the server URL, in that order.
        SDKDataModelImpl sdkData = new SDKDataModelImpl(context);
        DefaultEscrowRecord escrowRecord = new DefaultEscrowRecord(sdkData.getHost(), sdkData.getApplicationHmacToken(),
                sdkData.getConsoleVersion(), "", sdkData.getUserId());
        // Only a successful overwrite clears the local flag and the stored escrowed key; on any
        // other result both are kept and a later call tries again.
        if (sendEscrowKey(context, escrowRecord) == Result.SUCCESS) {
            reset();
            ((UnifiedPinComponents) context).getPinStore().getStore().setWrappedKey("");
        }
    }

    private byte[] getCachedKey() {
        return(cachedKey);
    }

    private DefinitionParameters createKeyRequest(Context context, EscrowRecord escrowRecord) {
        // The request carries cachedKey itself, so zeroing it after success also clears the bytes
        // the message holds.
        return parametersOf(context, escrowRecord, cachedKey);
    }


    @Override
    public String fetchEscrowedKey(Context context, EscrowRecord escrowRecord) {
        String key = null;
        try {
            // The registry supplies the message, building it through the lambda only when it has
            // none registered.
            FetchEscrowedKeyMessage message = KoinJavaComponent.get(
                    FetchEscrowedKeyMessage.class, null,
                    () -> parametersOf(context, escrowRecord));
            message.send();
            key = message.getEscrowedKey();
        } catch (Exception e) {
            AppLogger.errorWithTag(TAG, "Unable to fetch the escrowed key");
         }
        AppLogger.debugWithTag(TAG, "fetchEscrowKey fetch escrow got key " + !TextUtils.isEmpty(key));
        return key;
    }

    /**
     * Informs callers whenever a passcode has successfully been escrowed to the server.
     */
    @Override
    public boolean isPasscodeEscrowed() {
        return preferences.getBoolean(KEY_PASSCODE_ESCROWED, false);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public Result sendEscrowKey(Context context, EscrowRecord escrowRecord) {
        // if there is no cached key, we have nothing to send
        byte[] keyBytes = getCachedKey();
        if (ArrayUtils.isEmpty(keyBytes)) {
            return Result.NO_ESCROW;
        }

        if (escrowRecord == null) {
            return Result.FAILURE;
        }

        // since we have the key and an escrow record, proceed with the key escrow
        AppLogger.debugWithTag(TAG, "SITH sendEscrowKey doing escrow");
        PostEscrowKeyMessage message = KoinJavaComponent.get(
                PostEscrowKeyMessage.class, null,
                () -> createKeyRequest(context, escrowRecord));
        message.send();
        Result result;
        // Only 200 counts as success; every other code, including 403, leaves the key cached for a
        // retry.
        int responseStatusCode = message.getResponseStatusCode();
        switch (responseStatusCode) {
            case HttpURLConnection.HTTP_OK:
                // since we have successfully escrowed, set the flag so this does not happen again
                result = Result.SUCCESS;
                // commit is synchronous so the flag is on disk before the key bytes are wiped.
                preferences.edit().putBoolean(KEY_PASSCODE_ESCROWED, true).commit();
                Arrays.fill(keyBytes, (byte) 0);
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                // the cached key is retained in this case
                result = Result.INCORRECT_HMAC;
                break;
            default:
                // the cached key is retained so that it can be escrowed at a later time
                result = Result.FAILURE;
                break;
        }
        AppLogger.debugWithTag(TAG, "SITH sendEscrowKey return server response " + responseStatusCode);
        return result;
    }

    /**
     * Stores the key to then be escrowed on the server.
     *
     * @param key the key to be escrowed
     */

    @SuppressLint("ApplySharedPref")
    @Override
    public void storeKey(byte[] key) {
        // need to commit immediately
        preferences.edit().putBoolean(KEY_PASSCODE_ESCROWED, false).commit();
        // Hands the array to SecureWiper with the value 100 and keeps the caller's array without
        // copying, so later changes by the caller show here.
        SecureWiper.register(key, 100);
        cachedKey = key;
    }

    @Override
    public boolean isEscrowEnabled() {
        /*
         * if host app provides isEscrowDisabled,
         * depending on isEscrowDisabled value, enable or disable the escrowing of key
         */
        boolean isEscrowEnabled = true;
        if (context instanceof ConfigSource) {
            ConfigFlags configFlags = ((ConfigSource) context).getFlags();
            if (null != configFlags) {
                Object isEscrowDisabled = configFlags.get("isEscrowDisabled");
                // A missing or non-Boolean flag leaves escrow enabled.
                if (null != isEscrowDisabled && isEscrowDisabled instanceof Boolean) {
                    isEscrowEnabled = !((Boolean) isEscrowDisabled);
                }
            }
        }

        if (!isEscrowEnabled) {
            // when escrow is disabled, the key is cleared from the backend
            clearEscrowedKey();
        }

        return isEscrowEnabled;
    }

    /**
     * If we need to reset the key escrow state, this sets the escrow flag back to false.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void reset() {
        preferences.edit().putBoolean(KEY_PASSCODE_ESCROWED, false).commit();
    }

}
