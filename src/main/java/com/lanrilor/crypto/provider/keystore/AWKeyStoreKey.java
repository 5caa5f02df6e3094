/*
 * Holds the one 32-byte key that AWKeyStore uses to wrap entry keys, shared through a lazily
 * created instance. getKey reloads it whenever SecureWiper reports it wiped. Under the CryptoStore
 * lock, it reads a Base64 value from default shared preferences and decrypts it with CryptoStore.
 * If nothing usable is there, it generates fresh random bytes, encrypts and saves them. Each byte
 * array produced is scheduled for wiping, so the cached key is rebuilt after every wipe.
 */
package com.lanrilor.crypto.provider.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.RandomGenerator;
import com.lanrilor.util.StringUtils;

class AWKeyStoreKey {
    //A shared key for AWKeyStoreKey
    private byte[] key;

    private static final String TAG = "AWKeyStoreKey";

    static AWKeyStoreKey instance;
    private AWKeyStoreKey() {

    }

    private Context appContext;

    private void generateKey(Context context) {
        AppLogger.debugWithTag(TAG, "AWKeyStore key generated");
        // Requests 32 random bytes of key material.
        byte[] awKeyStoreKey = RandomGenerator.generateRandomBytesWithInit(context, (byte) 32);
        SecureWiper.scheduleWipe(awKeyStoreKey, 100);
        key = awKeyStoreKey;
    }

    public static AWKeyStoreKey getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized(AWKeyStoreKey.class) {
                if (instance == null) {
                    instance = new AWKeyStoreKey();
                }
            }
        }
        return instance;
    }

    private CryptoStore getCryptoStore() {
        return SdkContextHolder.getInstance().getCryptoStore();
    }

    private void loadKey(Context context) {

        appContext = context;
        // The whole read-or-create sequence runs inside runLocked, and its result replaces key.
        key = getCryptoStore().runLocked(
                this::onCryptoReady
        );
    }

    private byte[] onCryptoReady(CryptoStore cryptoStore) {
        loadKeyFromPreferences();

        // Generation happens only when preferences held nothing usable. If saving fails, key is
        // set back to null, so a key that could not be read back later is never used.
        if (key == null) {
            generateKey(appContext);
            if (!saveKey(key)) {
                AppLogger.errorWithTag(TAG, "AWKeyStore key not saved");
                key = null; //set to null on failure to save the newly generated key
            }
        }

        return key;
    }

    /**
     * Load the AWKeyStore key from Shared Preference.
     */
    private void loadKeyFromPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Retrieve and decode the wrapped AWKeyStore key
        String wrappedKey = sharedPref.getString("AWKeyStoreKey", "");
        // A missing or non-Base64 value leaves key unchanged, which leads onCryptoReady to
        // generate a new one.
        if (!TextUtils.isEmpty(wrappedKey) && StringUtils.isBase64(wrappedKey)) {
            byte[] unwrappedKeyBytes = getCryptoStore().decryptPayload(Base64.decode(wrappedKey, Base64.DEFAULT));
            SecureWiper.scheduleWipe(unwrappedKeyBytes, 100);
            key = unwrappedKeyBytes;
        }
    }

    /**
     * Encrypt/wrap the given key and save it.
     * @param keyToSave The newly generated AWKeyStore key that needs to be saved.
     * @return          true, if the given key was encrypted and saved successfully.
     *                  false, otherwise.
     */
    private boolean saveKey(byte[] keyToSave) {
        if (ArrayUtils.isEmpty(keyToSave)) {
            AppLogger.errorWithTag(TAG, "Cannot save empty AWKeyStore key.");
            return false;
        }

        // Wrap the AWKeyStore key before saving.
        byte[] wrappedKey = getCryptoStore().encryptPayload(keyToSave);
        SecureWiper.scheduleWipe(wrappedKey, 100);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        // An empty encryption result means nothing is written and false is returned.
        if (ArrayUtils.isEmpty(wrappedKey)) {
            AppLogger.errorWithTag(TAG, "wrapping of AWKeyStore key failed.");
            return false;
        }else {
            sharedPrefEditor.putString("AWKeyStoreKey", Base64.encodeToString(wrappedKey, Base64.DEFAULT));
            // commit writes synchronously and returns whether the write succeeded, which decides
            // whether a new key is kept.
            return sharedPrefEditor.commit();
        }
    }

    public synchronized byte[] getKey(Context context) {
        // synchronized, so only one thread reloads at a time and the others see the reloaded key.
        if(SecureWiper.isWiped(key)) {
            loadKey(context);
        }

        return key;
    }
}
