package com.lanrilor.keymanagement.keychain;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.SecureKeyStore;
import com.lanrilor.crypto.openssl.OpenSSLLoadException;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.keymanagement.unifiedpin.UnifiedPinCleaner;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SDKContextImpl;
import com.lanrilor.sdk.context.SDKContextProvider;
import com.lanrilor.util.AppLogger;

/**
 * SDKContext that loads OpenSSL before passcode operations and cleans up Unified PIN when settings are applied
 */
public class KeyChainSDKContext extends SDKContextImpl
{
    private static final String LOG_TAG = "KeyChainSDKContext";

    public static class KeyChainSDKContextFactory implements SDKContextProvider
    {
        @Override
        public SDKContext create()
        {
            return new KeyChainSDKContext();
        }
    }

    public KeyChainSDKContext()
    {
        super();
    }

    @Override
    public void initWithPasscode(Context context, byte[] originalPasscode)
            throws SDKContextException, IllegalArgumentException
    {
        AppLogger.debugWithTag(LOG_TAG, "init with passcode");
        // A null passcode is rejected before OpenSSL is loaded or the parent is called.
        if (originalPasscode == null)
        {
            throw new SDKContextException("passcode is required");
        }
        // OpenSSL is loaded before the parent sets up the passcode.
        initOpenSSL(context);
        super.initWithPasscode(context, originalPasscode);
    }

    /**
     * Creates a new key store from the passcodes, or updates the key of the existing one.
     *
     * @param context Context
     * @param originalPasscode Current passcode
     * @param newPasscode New passcode
     * @return True if update succeeded, false otherwise.
     * @throws SDKContextException
     * @throws IllegalArgumentException
     */
    @Override
    public synchronized boolean updatePasscode(Context context, byte[] originalPasscode, byte[] newPasscode)
            throws SDKContextException, IllegalArgumentException
    {
        AppLogger.debugWithTag(LOG_TAG, "updatePasscode");
        initOpenSSL(context);
        CryptoStore cryptoStore = getCryptoStore();
        if (null == cryptoStore)
        {
            // With no store yet, a new SecureKeyStore is built from both passcodes and kept only
            // if it yields a non-empty key string; otherwise false is returned.
            SecureKeyStore secureKeyStore = new SecureKeyStore(originalPasscode, newPasscode, context);

            if (!TextUtils.isEmpty(secureKeyStore.getKeyString()))
            {
                setCryptoStore(context, secureKeyStore);
                return true;
            }
        }
        else
        {
            // An existing store rekeys itself, and its result is returned as is.
            return cryptoStore.updateKey(originalPasscode, newPasscode);
        }
        return false;
    }

    @Override
    public void applySettings()
    {
        super.applySettings();
        // Cleanup runs after the parent applies settings, and only once the crypto store holds a
        // key.
        cleanUnifiedPin();
    }

    /**
     * Cleans up Unified PIN when the crypto store holds a key
     */
    private void cleanUnifiedPin()
    {
        if (getCryptoStore() != null && getCryptoStore().hasKey())
        {
            UnifiedPinCleaner.syncCancelAcrossApps(getContext());
        }
    }

    /**
     * Loads OpenSSL if it is not initialized yet
     */
    private void initOpenSSL(Context context)
    {
        // Loading happens only once; later calls skip it because the loader instance is no longer
        // null.
        if (OpenSSLCryptUtil.getInstance() == null)
        {
            try
            {
                OpenSSLCryptUtil.initialize(context.getApplicationContext());
            }
            catch (OpenSSLLoadException e)
            {
                // The checked load failure is wrapped, so callers get an unchecked
                // RuntimeException and not SDKContextException.
                throw new RuntimeException("could not load openssl", e);
            }
            AppLogger.verboseWithTag(LOG_TAG, "SITHOpenSSL initialized");
        }
    }
}
