/*
 * Exposes a read-only key store whose contents come from a content provider. engineLoad first
 * settles on a password, taken from the caller or from the provider's key_store_pwd query.
 * loadDelegateKeyStore then queries keystore_query with the type and password, reads a blob and
 * loads it into an in-memory PKCS#12 key store. Every read method forwards to that delegate, so
 * engineLoad must succeed before any of them is used; write and delete calls throw
 * KeyStoreException. The provider authority is read from a string resource through the application
 * context.
 */
package com.bradaria.credentialext.spi.keystore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradaria.credentialext.KeyStoreType;
import com.bradaria.credentialext.ResourceIds;
import com.bradaria.credentialext.logging.CredentialLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * This class implements an Android key store backed by a content provider based
 * derived credentials service.
 */

public abstract class DerivedCredentialKeyStoreSpi extends KeyStoreSpi {
    /**
     * Held weakly, so this key store does not keep the Context alive; once the Context is
     * collected, getContentResolver throws IOException.
     */
    private final WeakReference<Context> appContext;
    /**
     * Set by engineLoad just before loadDelegateKeyStore runs, because the PKCS#12 load reads this
     * field rather than its own parameter.
     */
    private char[] password;
    /**
     * Null until engineLoad has run; every read-only engine method forwards to it.
     */
    private KeyStore delegate;
    private final KeyStoreType keyStoreType;

    /**
     * A derived credential key store must be constructed with an <code>app</code> context
     * and a key store type.
     *
     * @param app
     *      The application context.
     * @param keyStoreType
     *      The type of key store being opened. Only PKCS#12 key stores are currently supported.
     */
    public DerivedCredentialKeyStoreSpi(Context app, KeyStoreType keyStoreType) {
        this.appContext = new WeakReference<>(app);
        this.keyStoreType = keyStoreType;
    }

    /**
     * Looked up on each call through the weak reference, so a collected Context turns a load into
     * an IOException.
     */
    private ContentResolver getContentResolver() throws IOException {
        Context context = appContext.get();
        if (context == null) {
            throw new IOException("app context must be set with setAppContext()");
        }
        return context.getContentResolver();
    }

    /**
     * Useful builder for querying the end-user password for the requested key store.
     *
     * @param keyStoreType
     *      The key store type; currently not part of the query.
     * @return uriBuilder
     *      Preloaded with the scheme, authority and password path.
     */
    private Uri.Builder buildPasswordUri(String keyStoreType) {
        return new Uri.Builder()
                .scheme("content")
                .authority(appContext.get().getString(ResourceIds.STRING_RESOURCE_ID))
                .appendEncodedPath("key_store_pwd");
    }

    /**
     * Useful builder for querying key stores.
     *
     * @param query
     *      The key store type.
     * @param keyStore
     *      The key store password.
     * @return uriBuilder
     *      Preloaded with scheme, authority and query keys.
     */
    private Uri.Builder buildKeyQueryUri(String query, String keyStore) {
        return new Uri.Builder()
                .scheme("content")
                .authority(appContext.get().getString(ResourceIds.STRING_RESOURCE_ID))
                .path("keystore_query")
                .appendPath(query)
                .appendPath(keyStore);
    }


    /**
     * Queries the provider, takes column 0 of the first row as PKCS#12 bytes and loads them;
     * besides returning the store it also assigns delegate itself.
     */
    private KeyStore loadDelegateKeyStore(KeyStoreType keyStoreType, char[] password)
                            throws IOException {

        byte[] keyStoreData = null;
        CredentialLog.info("DCKeyStoreSpi", "Loading DerivedCredentials KeyStore type: " + keyStoreType);

        // The password array is turned into a String and placed in the URI path next to the type.
        Uri.Builder builder = buildKeyQueryUri(keyStoreType.toString(), new String(password));
        Uri uri = builder.build();
        Cursor controller = getContentResolver().query(uri, null, null, null, null);
        // A null cursor is treated as a rejected password and reported as an IOException that
        // wraps UnrecoverableKeyException.
        if (controller == null) {
            throw new IOException(new UnrecoverableKeyException("Incorrect password."));
        }

        // An empty cursor leaves keyStoreData null, which is reported as an IOException.
        if (controller.moveToFirst()) {
            keyStoreData = controller.getBlob(0);
        }

        // Don't leak cursors!
        controller.close();

        // Both an empty cursor and a null blob in column 0 end here.
        if (keyStoreData == null) {
            throw new IOException("No DerivedCredentials KeyStore data for type: " + keyStoreType);
        }

        try {
            // The delegate is always a PKCS#12 key store.
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Assigned before load, so when load fails delegate still points at an unloaded store;
            // the read methods then get KeyStoreException from it and rethrow RuntimeException.
            delegate = keyStore;

            ByteArrayInputStream bis = new ByteArrayInputStream(keyStoreData);
            // Uses this.password, which engineLoad set to the same array it passes in as password.
            keyStore.load(bis, this.password);
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            // Every failure becomes an IOException whose message holds the cause's text; the cause
            // object itself is not attached.
            throw new IOException("Error loading DerivedCredentials KeyStore " + e);
        }

        CredentialLog.info("DCKeyStoreSpi", "Successfully loaded DerivedCredentials KeyStore type: " + keyStoreType);
        return delegate;
    }

    /*
     * Overrides KeyStoreSpi methods.
     */

    public Enumeration<String> engineAliases() {
        // This and the other read methods share one pattern: forward to the PKCS#12 delegate and
        // turn its KeyStoreException, which it throws when not loaded, into an unchecked
        // RuntimeException so the KeyStoreSpi signatures hold.
        try {
            return delegate.aliases();
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public boolean engineContainsAlias(String alias) {
        try {
            return delegate.containsAlias(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    /**
     * Deleting and every set operation are refused; the store only mirrors what the provider
     * returned at load time.
     */
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new KeyStoreException("Operation not supported");
    }

    public Certificate engineGetCertificate(String alias) {
        try {
            return delegate.getCertificate(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public String engineGetCertificateAlias(Certificate cert) {
        try {
            return delegate.getCertificateAlias(cert);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        try {
            return delegate.getCertificateChain(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public Date engineGetCreationDate(String alias) {
        try {
            return delegate.getCreationDate(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    /**
     * This password protects the key entry inside the PKCS#12 data and goes straight to the
     * delegate; it is separate from the store password kept in the password field.
     */
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            return delegate.getKey(alias, password);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public boolean engineIsCertificateEntry(String alias) {
        try {
            return delegate.isCertificateEntry(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public boolean engineIsKeyEntry(String alias) {
        try {
            return delegate.isKeyEntry(alias);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    /**
     * Only a null parameter is accepted; it falls through to the stream form with a null password,
     * which makes that method fetch the password from the provider.
     */
    public void engineLoad(KeyStore.LoadStoreParameter param)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        if (param != null) {
            throw new UnsupportedOperationException();
        }
        // Initialize the keystore with no stream and no password.
        engineLoad(null, null);
    }

    public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {
        throw new KeyStoreException("Operation not supported");
    }

    public void engineSetKeyEntry(String alias, Key key,
            char[] password, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Operation not supported");
    }

    public int engineSize() {
        try {
            return delegate.size();
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    /**
     * Writes the delegate's current contents to the stream, protected by the password given here
     * rather than the one used to load.
     */
    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        try {
            delegate.store(stream, password);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Pkcs12 delegate keystore uninitialized.");
        }
    }

    public void engineSetKeyEntry(String alias, byte[] key,
            Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Operation not supported");
    }

    /**
     * The stream argument is never read; the key store data always comes from the provider.
     */
    public void engineLoad(InputStream stream, final char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        // A non-empty caller password is used as it is; a null or empty one triggers the
        // key_store_pwd query, whose first row, column 0, supplies the password.
        char[] storePwd = password;
        if(storePwd == null || storePwd.length == 0) {
            // Use the password provided by the credential service.
            Uri.Builder builder = buildPasswordUri(keyStoreType.toString());
            Uri uri = builder.build();
            Cursor controller = getContentResolver().query(uri, null, null, null, null);
            // A null cursor, or one with no rows, leaves storePwd as it was, and the check below
            // rejects it.
            if (controller != null) {
                if (controller.moveToFirst()) {
                    storePwd = controller.getString(0).toCharArray();
                }
                controller.close();
            }
        }

        // Example: the caller passes an empty array and the provider returns no row, so storePwd
        // is still that empty array and loading stops here.
        if (storePwd == null || storePwd.length == 0) {
            throw new IOException("KeyStore password is empty.");
        }
        // Assigned before loading because loadDelegateKeyStore opens the PKCS#12 data with this
        // field.
        this.password = storePwd;
        delegate = loadDelegateKeyStore(keyStoreType, storePwd);
    }
}
