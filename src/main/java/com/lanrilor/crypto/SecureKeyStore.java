package com.lanrilor.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.keymanagement.KeyUtils;

/**
 * The SDK's CryptoStore: the master key derives from the passcode (or from two entropies) and the
 * salt kept in the SDK preferences. The last store that holds a key is the shared instance.
 */
public class SecureKeyStore extends CryptoStore
{
    /**
     * Opens the store with the first key, or creates it; the master key then changes to the second.
     */
    public SecureKeyStore(byte[] encryptionEntropy, byte[] decryptionEntropy, Context context)
    {
        super(encryptionEntropy, decryptionEntropy, null, context, null);
        // Becomes the shared instance only when the key opened the store; otherwise the earlier
        // shared store stays.
        share();
    }

    /**
     * Opens the store with the key, or creates it when none is stored yet.
     */
    public SecureKeyStore(Context context, byte[] key)
    {
        super(context, false, key, null, null);
        share();
    }

    /**
     * The shared store; when none has been opened, the store opened (or created) with the key the
     * device keeps for an app without a key of its own, the same key at each start.
     */
    public static synchronized CryptoStore getInstance(Context context)
    {
        if (instance == null)
        {
            // The new store shares itself only when its key opened it; if it didn't, instance
            // stays null and each call builds another.
            return new SecureKeyStore(context, KeyUtils.getPuzzleBoxKey(context));
        }
        return instance;
    }

    private void share()
    {
        if (hasKey())
        {
            // The same class lock that the static synchronized getInstance holds.
            synchronized (SecureKeyStore.class)
            {
                instance = this;
            }
        }
    }

    /**
     * The master key in Base64, or null when the key did not open the store.
     */
    public String readMasterKey()
    {
        return getKeyString();
    }

    @Override
    public boolean checkKey(String key)
    {
        // Any non-empty string passes; null and empty strings fail.
        return !TextUtils.isEmpty(key);
    }

    /**
     * No copy of the master key is kept outside the passcode, so there is none to read back.
     */
    @Override
    public String readStoredKey()
    {
        return null;
    }
}
