/*
 * Registers three key store algorithm names, each backed by a DerivedCredentialKeyStoreSpi bound
 * to a different KeyStoreType. It also offers two instance methods that query a content provider
 * for the key store password and a configured flag. Everything reads the static weak context
 * reference. Before setContext runs, contextRef is null and each of these throws
 * NullPointerException. If the Context has been garbage collected, get() returns null and the same
 * happens. Both URIs take their authority from a string resource, so the querying app and the
 * content provider must agree on that value.
 */
package com.bradaria.credentialext.spi.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradaria.credentialext.KeyStoreType;
import com.bradaria.credentialext.ResourceIds;
import com.bradaria.credentialext.logging.CredentialLog;
import com.bradaria.credentialext.spi.keystore.DerivedCredentialKeyStoreSpi;

import java.lang.ref.WeakReference;
import java.security.Provider;

/**
 * Custom provider implementation for key store access. Be sure to set the context by calling {@link
 * DerivedCredentialsKeyStoreProvider#setContext(Context)} before you register the provider with the security manager.
 */
public class DerivedCredentialsKeyStoreProvider extends Provider {

    /**
     * Weak, so this provider does not keep the Context alive; the caller must hold a strong
     * reference for as long as the services or queries are used.
     */
    private static WeakReference<Context> contextRef;

    public DerivedCredentialsKeyStoreProvider() {
        super("BradaRiaKeyStore", 1d, "BradaRia KeyStore");
        put("KeyStore.BradaRiaDerivedCredentialSignature", SignatureKeyStore.class.getName());
        put("KeyStore.BradaRiaDerivedCredentialEncryption", EncryptionKeyStore.class.getName());
        put("KeyStore.BradaRiaDerivedCredentialAuthentication", AuthenticationKeyStore.class.getName());
    }

    private static Uri.Builder keystoreConfigUri() {
        return new Uri.Builder()
                .scheme("content")
                .authority(contextRef.get()
                                   .getString(ResourceIds.STRING_RESOURCE_ID)).appendEncodedPath("keystore_configured");
    }

    private static Uri.Builder passwordUri() {
        return new Uri.Builder()
                .scheme("content")
                .authority(contextRef.get()
                                   .getString(ResourceIds.STRING_RESOURCE_ID)).appendEncodedPath("key_store_pwd");
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Use this method to obtain the password for the BradaRia key store for the BradaRia content provider.
     *
     * @return the possibly default/empty password, if there's an error obtaining it
     */
    public String getPassword() {
        // ContentResolver.query runs synchronously on the calling thread, so this blocks until the
        // content provider answers.
        Cursor cursor = contextRef.get()
                .getContentResolver()
                .query(passwordUri().build(), null, null, null, null);
        String pwd = "";
        // A null cursor or zero rows leaves the empty default and only logs, so callers cannot
        // tell a failed lookup from an empty password.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first column of the first row is read; any further rows or columns are
            // ignored.
            pwd = cursor.getString(0);
            cursor.close();
        } else {
            CredentialLog.error("DCKeyStoreProvider", "Failed to get keystore password.");
        }
        return pwd;
    }

    public boolean isConfigured() {
        Cursor cursor = contextRef.get()
                .getContentResolver()
                .query(keystoreConfigUri().build(), null, null, null, null);
        // Starts at 0 so that a missing cursor or an empty result reports not configured.
        int configured = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            configured = cursor.getInt(0);
            cursor.close();
        } else CredentialLog.error("DCKeyStoreProvider", "Failed to get PIVD provider configuration status.");
        // Any positive value counts as configured; for example 1 or 5 give true, while 0 or -1
        // give false.
        return configured > 0;
    }


    /**
     * The context is fetched once, at construction, so a key store created before setContext or
     * after the Context is collected receives null.
     */
    public static class SignatureKeyStore extends DerivedCredentialKeyStoreSpi {
        public SignatureKeyStore() {
            super(contextRef.get(), KeyStoreType.SIGNATURE);
        }
    }

    public static class EncryptionKeyStore extends DerivedCredentialKeyStoreSpi {
        public EncryptionKeyStore() {
            super(contextRef.get(), KeyStoreType.ENCRYPTION);
        }
    }

    public static class AuthenticationKeyStore extends DerivedCredentialKeyStoreSpi {

        public AuthenticationKeyStore() {
            super(contextRef.get(), KeyStoreType.AUTHENTICATION);
        }
    }
}
