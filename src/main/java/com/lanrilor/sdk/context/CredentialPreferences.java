/*
 * Preferences over the credential table whose string values are kept encrypted. edit returns an
 * editor that encrypts on write, and getString decrypts Base64 values that the crypto util
 * recognises as encrypted. The other typed getters come from the base class and read the stored
 * text unchanged.
 */
package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.util.StringUtils;

import java.nio.charset.Charset;

/**
 * Wrapper for shared preferences.
 */
public class CredentialPreferences extends SecurePreferences {
    private OpenSSLCryptUtil crypto;
    private CredentialKeyProvider keyProvider;
    private Context context;

    /**
     * Constructs the shared preferences.
     *
     * @param context the Context
     */
    public CredentialPreferences(Context context) {
        // Mode 3 selects the credentialTable URI.
        super(3, context);
        this.context = context;
        this.crypto = OpenSSLCryptUtil.getInstance();
        this.keyProvider = CredentialKeyProvider.getInstance();
    }

    @Override
    public Editor edit() {
        return new CredentialSecurePreferences(this, crypto, context, keyProvider);
    }

    @Override
    public String getString(String k, String defaultValue) {
        String value = super.getString(k, defaultValue);

        // The check runs on whatever super returned, the default included. Empty text, non-Base64
        // text and data the crypto util does not mark as encrypted come back unchanged.
        if (!TextUtils.isEmpty(value) && StringUtils.isBase64(value)) {
            byte[] encrypted = Base64.decode(value, Base64.DEFAULT);

            if (crypto.isEncrypted(encrypted)) {
                byte[] data = crypto.decrypt(keyProvider.getKey(context), encrypted);
                SecureWiper.scheduleWipe(data, 100);

                // A failed decryption yields null, not the default value.
                if (data == null) {
                    value = null;
                } else {
                    value = new String(data, Charset.defaultCharset());
                }
            }
        }
        return value;
    }
}
