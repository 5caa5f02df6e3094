package com.lanrilor.sdk.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ReportAdapterUtils;

import java.nio.charset.Charset;

/**
 * A wrapper for secured preferences editor.
 */
public class CredentialSecurePreferences extends SecurePreferenceEditor {

    private OpenSSLCryptUtil crypto;
    private CredentialKeyProvider keyProvider;
    private Context context;

    /**
     * Constructs the preference editor.
     *
     * @param preferences the shared preferences
     * @param crypto the OpenSSL crypto util
     * @param context Context object to be passed when creating secure perferences
     * @param keyProvider key provider object
     */
    public CredentialSecurePreferences(SecurePreferences preferences, OpenSSLCryptUtil crypto,
                                       Context context, CredentialKeyProvider keyProvider) {
        super(preferences);
        this.context = context;
        this.crypto = crypto;
        this.keyProvider = keyProvider;
    }

    /**
     * Non-empty values are encrypted with the provider key and stored as Base64 text. Null or
     * empty values pass through unchanged. If encryption returns null, the failure is reported and
     * the key is removed instead of storing the plain value.
     */
    @Override
    public synchronized SharedPreferences.Editor putString(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            final byte[] wrappedData = crypto.encrypt(keyProvider.getKey(context),
                    value.getBytes(Charset.defaultCharset()));
            if (wrappedData == null){
                ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.PREFERENCE_WRAP_FAILURE, "CredentialSecurePreferences insert failed");
                super.remove(key);
            }
            else {
                super.putString(key, Base64.encodeToString(wrappedData, Base64.DEFAULT));
            }
        } else {
            super.putString(key, value);
        }
        return this;
    }
}
