/*
 * Keeps one process-wide master key for credential preferences. getKey returns the cached bytes
 * until SecureWiper reports them wiped, then reloads them under the crypto store's runLocked. The
 * reload first decrypts a Base64 copy kept in default shared preferences. If there is none, it
 * generates random bytes, encrypts them and stores them, and drops the new key if storing fails.
 * Every loaded or generated array is scheduled for wiping, which later triggers another reload.
 */
package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.RandomGenerator;
import com.lanrilor.util.StringUtils;

/**
 * Provides and manages the master key used to encrypt and decrypt
 * the secured preference values.
 */
class CredentialKeyProvider {
    private static final String PREF_KEY_ALIAS_USER_ID = "credentialPreferencesKey";
    private static CredentialKeyProvider instance;
    private static final String CREDENTIAL_KEY_PROVIDER_TAG = "CredentialSecurePreferencesKey";

    private byte[] keyBytes;
    private Context appContext;

    private CredentialKeyProvider() {
        // do nothing
    }

    private void generateKey(Context context) {
        AppLogger.debugWithTag(CREDENTIAL_KEY_PROVIDER_TAG, "credential key generated");
        byte[] credPrefKeyBytes = RandomGenerator.generateRandomBytesWithInit(context, (byte) 32);
        // Once this array is wiped, getKey sees it as wiped and fetches the key again, normally
        // restoring the stored copy rather than generating a new one.
        SecureWiper.scheduleWipe(credPrefKeyBytes, 100);
        keyBytes = credPrefKeyBytes;
    }

    /**
     * Lazily creates the single instance. The second null check inside the class lock keeps two
     * racing threads from both constructing one.
     */
    public static CredentialKeyProvider getInstance() {
        if (instance == null) {
            synchronized (CredentialKeyProvider.class) {
                if (instance == null) {
                    instance = new CredentialKeyProvider();
                }
            }
        }
        return instance;
    }

    private CryptoStore getCrypto() {
        return SdkContextHolder.getInstance().getCryptoProvider();
    }

    private byte[] fetchKey(Context context) {
        // Stored first because restoreKey, generateKey and persistKey all read appContext instead
        // of taking the context as a parameter.
        appContext = context;
        return getCrypto().runLocked(cryptoStore-> loadKey(cryptoStore));
    }


    private byte[] loadKey(CryptoStore cryptoStore) {
        // Restoring comes first, so an existing stored key is reused and generation happens only
        // when nothing usable is stored.
        restoreKey();
        if (keyBytes == null) {
            generateKey(appContext);
            boolean keyPersisted = persistKey(keyBytes);
            // When the encrypted copy cannot be committed, null is returned, so nothing gets
            // encrypted with a key that a later restore could not recover.
            if (!keyPersisted) {
                AppLogger.errorWithTag(CREDENTIAL_KEY_PROVIDER_TAG, "credPrefs not saved");
                keyBytes = null;
            }
        }
        return keyBytes;
    }

    private void restoreKey() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        String encKeyFromPref = sharedPref.getString(PREF_KEY_ALIAS_USER_ID, "");
        // A missing, empty or non-Base64 entry leaves keyBytes unchanged, which sends loadKey down
        // the generation path when keyBytes is null.
        if (!TextUtils.isEmpty(encKeyFromPref) && StringUtils.isBase64(encKeyFromPref)) {
            byte[] encryptedKey = Base64.decode(encKeyFromPref, Base64.DEFAULT);
            byte[] keyData = getCrypto().decryptPayload(encryptedKey);
            SecureWiper.scheduleWipe(keyData, 100);
            keyBytes = keyData;
        }
    }

    /**
     * Stores Base64 of the bytes that encryptPayload returns. Empty input or an empty result stores
     * nothing and returns false.
     */
    private boolean persistKey(byte[] byteString) {
        boolean result = false;
        if (!ArrayUtils.isEmpty(byteString)) {
            final byte[] data = getCrypto().encryptPayload(byteString);
            SecureWiper.scheduleWipe(data, 100);
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
            if (!ArrayUtils.isEmpty(data)) {
                editor.putString(PREF_KEY_ALIAS_USER_ID, Base64.encodeToString(data, Base64.DEFAULT));
                result = editor.commit();
            }
        }
        return result;
    }

    /**
     * Gets the master key.
     * @param context the Context
     * @return the symmetric key bytes
     */
    public synchronized byte[] getKey(Context context) {
        // synchronized keeps two callers from reloading at once. Unless the bytes report as wiped,
        // the same cached array is returned.
        if (SecureWiper.isWiped(keyBytes)) {
            keyBytes = fetchKey(context);
        }

        return keyBytes;
    }
}
