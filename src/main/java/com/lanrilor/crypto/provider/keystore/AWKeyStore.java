/*
 * Implements a KeyStore engine whose entries are rows of a content-provider table keyed by alias,
 * not a file that is loaded or saved. Each row carries an entry_type: 0 for a private key with its
 * certificate chain, 1 for a secret key, 2 for a trusted certificate. Setters read that type to
 * choose between insert and update, and to refuse overwriting a key entry with another kind.
 * Readers branch on the type to pick columns. Key bytes pass through wrapKey before storage and
 * unwrapKey after a query; both use the shared AWKeyStoreKey bytes with OpenSSLCryptUtil. The
 * static init must run before any instance is built, because the constructor reads appContext.
 */
package com.lanrilor.crypto.provider.keystore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.CertificateUtils;
import com.lanrilor.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.lanrilor.util.ArrayUtils;

public class AWKeyStore extends KeyStoreSpi {

    // TAG for log statements.
    private static final String TAG = "AWKeyStore";
    private final Uri tableUri;

    /**
     * Set by init and shared by all instances. The constructor dereferences it, so constructing an
     * instance before init throws NullPointerException.
     */
    private static Context appContext;
    // ContentResolver instance to interact with the database.
    private final ContentResolver contentResolver;

    /**
     * Fetched once in the constructor. wrapKey and unwrapKey check it for null before use.
     */
    private final OpenSSLCryptUtil cryptUtil;
    /**
     * Supplies the wrapping key bytes to both wrapKey and unwrapKey, so every stored key depends
     * on this one shared key.
     */
    private final AWKeyStoreKey keyHolder;

    public AWKeyStore() {
        // Deriving the authority from the package name makes each app address its own provider.
        String authority = appContext.getPackageName() + ".securepreferences";
        tableUri = Uri.parse("content://" + authority)
                .buildUpon().appendPath("AWKeyStoreTable").build();
        contentResolver = appContext.getContentResolver();
        cryptUtil = OpenSSLCryptUtil.getInstance();
        keyHolder = AWKeyStoreKey.getInstance();
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so holding it in a static
        // field does not retain an Activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {

        // A null or empty alias is ignored rather than rejected.
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        String whereClause = "alias = ?";
        String[] whereArgs = new String[]{alias};

        // A count other than one, either because the alias is absent or because several rows share
        // it, is only logged; the caller gets no exception.
        int deletedRows = contentResolver.delete(tableUri, whereClause, whereArgs);
        if (deletedRows != 1) {
            AppLogger.debugWithTag(TAG, "Failed to delete entry: " + alias);
        }
    }

    @Override
    public Enumeration<String> engineAliases() {

        // A set collapses repeated alias rows, so each alias is enumerated once.
        Set<String> aliasSet = new HashSet<>();

        String[] projection = new String[]{"alias"};
        Cursor cursor = contentResolver.query(tableUri, projection, null, null, null);

        // The count check skips the loop for an empty table. The column index is looked up again
        // on each row, though it stays the same.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int aliasColumn = cursor.getColumnIndex("alias");
                aliasSet.add(cursor.getString(aliasColumn));
            }
        }
        IOUtils.closeCursor(cursor);

        return Collections.enumeration(aliasSet);
    }

    @Override
    public boolean engineContainsAlias(String alias) {

        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};

        Cursor cursor = null;
        try {
            // Any row with the alias counts, whatever its entry_type.
            cursor = contentResolver.query(tableUri, null, selection, selectionArgs, null);
            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        return true;
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate certificate) throws KeyStoreException {

        // Bad input throws IllegalArgumentException here, whereas the getters log and return null.
        if (TextUtils.isEmpty(alias) || certificate == null) {
            throw new IllegalArgumentException("Invalid input");
        }

        byte[] encodedCertificate;
        try {
            encodedCertificate = certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new KeyStoreException("Certificate encoding is improper", e);
        }

        if (encodedCertificate == null) {
            throw new KeyStoreException("Certificate encoding is improper.");
        }

        // Refuses to replace a private or secret key entry (type 0 or 1) with a bare certificate.
        if (isKeyEntry(alias)) {
            throw new KeyStoreException("Entry exists and is not a trusted certificate.");
        }

        ContentValues contentValues = new ContentValues();
        // For type-2 rows this column holds the single trusted certificate. In type-0 rows the
        // same column holds the concatenated CA certificates.
        contentValues.put("ca_certificates", encodedCertificate);

        // An existing trusted-certificate row is updated in place and keeps its alias and type.
        // Otherwise a new row is inserted with type 2.
        if (isCertificateEntry(alias)) {
            int updateCount = contentResolver.update(tableUri,
                    contentValues,
                    "alias = ?",
                    new String[]{alias});
            if (updateCount != 1) {
                throw new KeyStoreException("Updating trusted certificate entry failed.");
            }
        } else {
            contentValues.put("alias", alias);
            contentValues.put("entry_type", 2);
            Uri uri = contentResolver.insert(tableUri, contentValues);
            if(uri == null) {
                throw new KeyStoreException("Adding trusted certificate entry failed.");
            }
        }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {

        if (TextUtils.isEmpty(alias)) {
            // Logs and returns null rather than throwing.
            AppLogger.errorWithTag(TAG, "Alias cannot be empty.");
            return null;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{
                "entry_type",
                "leaf_certificate",
                "ca_certificates"
        };

        byte[] encodedCertificate = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);

            // Only the first matching row is read.
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                // Type 0 yields the leaf certificate of a key entry, and type 2 the stored trusted
                // certificate. A secret key row (type 1) falls through to the else branch and
                // leaves the bytes null.
                if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 0) {
                    int index = cursor.getColumnIndex("leaf_certificate");
                    encodedCertificate = cursor.getBlob(index);
                } else if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 2) {
                    int index = cursor.getColumnIndex("ca_certificates");
                    encodedCertificate = cursor.getBlob(index);
                } else {
                    AppLogger.errorWithTag(TAG, "Entry is neither PrivateKey nor TrustedCertificate.");
                }
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        // The bytes are still null when no row matched or the type has no certificate.
        return CertificateUtils.parseCertificate(encodedCertificate);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {

        if (TextUtils.isEmpty(alias)) {
            AppLogger.errorWithTag(TAG, "Alias cannot be empty.");
            return null;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{
                "entry_type",
                "leaf_certificate",
                "ca_certificates"
        };

        byte[] encodedCertificateChain = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);

            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
                // For a key entry the chain is rebuilt by appending the CA bytes after the leaf
                // bytes, reversing how setPrivateKeyEntry split them. Example: a 900-byte leaf and
                // CAs of 1000 and 1100 bytes give a 3000-byte array, with the CA bytes starting at
                // offset 900.
                if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 0) {
                    int leafCertificatesIndex = cursor.getColumnIndex("leaf_certificate");
                    encodedCertificateChain = cursor.getBlob(leafCertificatesIndex);

                    int caCertificateIndex = cursor.getColumnIndex("ca_certificates");
                    byte[] encodedCaCertificateBytes = cursor.getBlob(caCertificateIndex);
                    // ca_certificates is null when the key was stored with a one-element chain, so
                    // only the leaf is parsed.
                    if (encodedCaCertificateBytes != null) {
                        byte[] combinedArray = new byte[encodedCertificateChain.length + encodedCaCertificateBytes.length];
                        System.arraycopy(encodedCertificateChain, 0, combinedArray, 0, encodedCertificateChain.length);
                        System.arraycopy(encodedCaCertificateBytes, 0, combinedArray, encodedCertificateChain.length, encodedCaCertificateBytes.length);
                        encodedCertificateChain = combinedArray;
                    }
                } else if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 2) {
                    int caCertificateIndex = cursor.getColumnIndex("ca_certificates");
                    // A trusted certificate entry yields a chain of one certificate.
                    encodedCertificateChain = cursor.getBlob(caCertificateIndex);
                } else {
                    AppLogger.errorWithTag(TAG, "Entry is neither PrivateKey nor TrustedCertificate.");
                }
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }


        // parseCertificates has to split the back-to-back encodings into separate certificates,
        // because no lengths or separators are stored.
        Collection certificates = CertificateUtils.parseCertificates(encodedCertificateChain);

        if (certificates != null) {
            return (Certificate[]) certificates.toArray(new Certificate[0]);
        }
        // Null covers an empty alias, a missing row, and a secret key entry.
        return null;
    }

    /**
     * Returns the entry_type of the first row with this alias, or -1 when no row exists. The
     * setters treat -1 as the signal to insert instead of update.
     */
    private int getEntryType(String alias) {

        int entryType = -1;

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{"entry_type"};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("entry_type");
                entryType = cursor.getInt(index);
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        return entryType;
    }

    /**
     * True only for type 2. A missing or empty alias gives false.
     */
    private boolean isCertificateEntry(String alias) {

        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{"entry_type"};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("entry_type");
                return cursor.getInt(index) == 2;
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        return false;
    }

    /**
     * Types 0 and 1 both count, so engineIsKeyEntry reports private and secret keys alike.
     */
    private boolean isKeyEntry(String alias) {

        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{"entry_type"};

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("entry_type");
                return cursor.getInt(index) == 0 ||
                        cursor.getInt(index) == 1;
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        return false;
    }

    /**
     * Stores the wrapped key, with the chain split into leaf_certificate (chain[0]) and
     * ca_certificates (chain[1] onward, concatenated in order).
     */
    private void setPrivateKeyEntry(String alias, PrivateKey key, Certificate[] chain)
            throws KeyStoreException {

        // Get the private key related details.
        String exportedKeyFormat = key.getFormat();
        // Only PKCS#8 is accepted, because engineGetKey rebuilds private keys with
        // PKCS8EncodedKeySpec.
        if (exportedKeyFormat == null || !"PKCS#8".equals(exportedKeyFormat)) {
            throw new KeyStoreException("Unsupported private key export format. Only PKCS#8 format supported.");
        }

        byte[] encodedPrivateKey = key.getEncoded();
        if (encodedPrivateKey == null) {
            throw new KeyStoreException("Failed to export Private key in PKCS#8 format.");
        }

        // A private key entry needs at least a leaf certificate, since the leaf is always read
        // from chain[0].
        if (chain == null || chain.length == 0) {
            throw new KeyStoreException("No certificate supplied with PrivateKey.");
        }

        // Get all the certificate related details.
        X509Certificate[] x509CertificateChain = new X509Certificate[chain.length];

        for (int i = 0; i < chain.length; i++) {
            // Both the reported type and the runtime class must be X.509. Any failing element
            // rejects the whole chain before anything is written.
            if ("X.509".equals(chain[i].getType()) && chain[i] instanceof X509Certificate) {
                x509CertificateChain[i] = (X509Certificate) chain[i];
            } else {
                throw new KeyStoreException("Only X.509 format certificates are supported.");
            }
        }

        byte[] encodedLeafCertificate;
        try {
            encodedLeafCertificate = x509CertificateChain[0].getEncoded();
        } catch (CertificateEncodingException e) {
            throw new KeyStoreException("Failed to get encoded data for leaf certificate.", e);
        }

        byte[] encodedCaCertificatesBytes = null;
        int chainLength = chain.length;
        if (chainLength > 1) { //If the chain has more than 1 then that means it has an CA certificates

            // Two passes: the first encodes each CA certificate and sums the lengths so the output
            // can be sized exactly, and the second copies the encodings back to back. Example: CAs
            // of 1000 and 1100 bytes give a 2100-byte array, with the second copied at destPos
            // 1000.
            byte[][] encodedCaCertificatesList = new byte[chainLength - 1][];

            int totalCaCertificateLength = 0;
            for (int i = 0; i < chainLength - 1; i++) {
                try {
                    encodedCaCertificatesList[i] = x509CertificateChain[i + 1].getEncoded();
                    totalCaCertificateLength += encodedCaCertificatesList[i].length;
                } catch (CertificateEncodingException e) {
                    // i counts CA certificates from zero, so it is one less than the certificate's
                    // position in chain.
                    throw new KeyStoreException("Failed to encode certificate #" + i, e);
                }
            }
            encodedCaCertificatesBytes = new byte[totalCaCertificateLength];
            // Concatenate the encoded CA certificates into a single byte array.
            int destPos = 0;
            for (int i = 0; i < chainLength - 1; i++) {
                int encodedCertificateLength = encodedCaCertificatesList[i].length;
                System.arraycopy(encodedCaCertificatesList[i], 0,
                        encodedCaCertificatesBytes, destPos, encodedCertificateLength);
                destPos += encodedCertificateLength;
                // Once copied, each per-certificate array is released, leaving only the combined
                // array referenced.
                encodedCaCertificatesList[i] = null;
            }
        }

        ContentValues contentValues = new ContentValues();
        // wrapKey throws rather than return null, so this column never receives an unwrapped or
        // empty value.
        contentValues.put("private_or_secret_key", wrapKey(encodedPrivateKey));
        contentValues.put("key_algorithm", key.getAlgorithm());
        contentValues.put("leaf_certificate", encodedLeafCertificate);
        // Null for a single-certificate chain.
        contentValues.put("ca_certificates", encodedCaCertificatesBytes);

        // The type is looked up only after all encoding and wrapping succeed, so a validation
        // failure above leaves the table untouched.
        int entryType = getEntryType(alias);

        // Entry doesn't exist, add fresh
        if (entryType == -1) {
            contentValues.put("alias", alias);
            contentValues.put("entry_type", 0);
            Uri uri = contentResolver.insert(tableUri, contentValues);
            if (uri == null) {
                throw new KeyStoreException("Adding private key entry failed.");
            }
        } else if (entryType == 0) {
            int updateCount = contentResolver.update(tableUri,
                    contentValues,
                    "alias = ?",
                    new String[]{alias});
            if (updateCount != 1) {
                throw new KeyStoreException("Updating private key entry failed.");
            }
        } else {
            throw new KeyStoreException("Entry exists and is not a private key entry.");
        }
    }

    private void setSecretKeyEntry(String alias, SecretKey key) throws KeyStoreException {

        // Get the secret key related details.
        String exportedKeyFormat = key.getFormat();
        // Only RAW is accepted, because engineGetKey rebuilds secret keys directly as a
        // SecretKeySpec from the unwrapped bytes.
        if (exportedKeyFormat == null || !"RAW".equals(exportedKeyFormat)) {
            throw new KeyStoreException("Unsupported secret key export format. Only RAW format supported.");
        }

        byte[] encodedSecretKey = key.getEncoded();
        if (encodedSecretKey == null) {
            throw new KeyStoreException("Failed to encode secret key material in RAW format.");
        }

        ContentValues contentValues = new ContentValues();
        // Secret key rows carry no certificate columns.
        contentValues.put("private_or_secret_key", wrapKey(encodedSecretKey));
        contentValues.put("key_algorithm", key.getAlgorithm());

        int entryType = getEntryType(alias);
        // Same insert, update or refuse pattern as for private keys, but keyed on type 1.
        if (entryType == -1) {
            contentValues.put("alias", alias);
            contentValues.put(
                    "entry_type", 1);
            Uri uri = contentResolver.insert(tableUri, contentValues);
            if (uri == null) {
                throw new KeyStoreException("Adding secret key entry failed.");
            }
        } else if (entryType == 1) {
            int updateCount = contentResolver.update(tableUri,
                    contentValues,
                    "alias = ?",
                    new String[]{alias});
            if (updateCount != 1) {
                throw new KeyStoreException("Updating secret key entry failed.");
            }
        } else {
            throw new KeyStoreException("Entry exists and is not a secret key entry.");
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {

        // Validate inputs.
        if (TextUtils.isEmpty(alias) || key == null) {
            throw new IllegalArgumentException("Invalid input");
        }
        // A password is logged and otherwise ignored. Entries are protected by wrapKey, not by the
        // caller's password.
        if (!ArrayUtils.isEmpty(password)) {
            AppLogger.debugWithTag(TAG, "Entries are internally protected by awsdk. Cannot protect with custom password.");
        }

        // Dispatches on the key's interface. chain is passed only on the private key path and is
        // ignored for secret keys.
        if (key instanceof PrivateKey) {
            setPrivateKeyEntry(alias, (PrivateKey) key, chain);
        } else if (key instanceof SecretKey) {
            setSecretKeyEntry(alias, (SecretKey) key);
        } else {
            throw new KeyStoreException("Only PrivateKey and SecretKey are supported.");
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        // Keys supplied already encoded are always rejected, whatever the arguments.
        throw new KeyStoreException("Operation not supported for custom password protected keys");
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {

        // The password argument is never read by this method.
        if (TextUtils.isEmpty(alias)) {
            AppLogger.errorWithTag(TAG, "Alias cannot be empty.");
            return null;
        }

        String selection = "alias = ?";
        String[] selectionArgs = new String[]{alias};
        String[] projection = new String[]{
                "entry_type",
                "private_or_secret_key",
                "key_algorithm"
        };

        Key key = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, projection, selection, selectionArgs, null);

            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {

                // Type 0 is unwrapped and then decoded as PKCS#8 with a KeyFactory for the stored
                // algorithm name. If no factory exists for that name, getInstance's
                // NoSuchAlgorithmException reaches the caller.
                if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 0) {
                    // Retrieve and decode key bytes
                    int index = cursor.getColumnIndex("private_or_secret_key");
                    byte[] keyBytes = unwrapKey(cursor.getBlob(index));

                    // Retrieve the key algorithm and recreate the key
                    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
                    index = cursor.getColumnIndex("key_algorithm");
                    String keyAlgorithm = cursor.getString(index);
                    KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                    key = keyFactory.generatePrivate(keySpec);
                } else if (cursor.getInt(cursor.getColumnIndex("entry_type")) == 1) {
                    // Retrieve and decode key bytes
                    int index = cursor.getColumnIndex("private_or_secret_key");
                    byte[] keyBytes = unwrapKey(cursor.getBlob(index));

                    // Retrieve the key algorithm and recreate the key
                    index = cursor.getColumnIndex("key_algorithm");
                    String keyAlgorithm = cursor.getString(index);
                    key = new SecretKeySpec(keyBytes, keyAlgorithm);
                } else {
                    // Trusted certificate rows yield null rather than an exception.
                    AppLogger.errorWithTag(TAG, "Entry is neither PrivateKey nor SecretKey.");
                }
            }
        } catch (InvalidKeySpecException e) {
            // A corrupt PKCS#8 encoding surfaces as UnrecoverableKeyException, the same type
            // unwrapKey throws.
            throw new UnrecoverableKeyException("InvalidKeySpecException while decoding key material");
        } finally {
            IOUtils.closeCursor(cursor);
        }

        // Null for an empty alias, a missing row, or a non-key entry.
        return key;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Creation dates are not stored.
        throw new UnsupportedOperationException("Operation not supported currently.");
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return isCertificateEntry(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return isKeyEntry(alias);
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {

        // Only X.509 certificates are searched. Null or any other type returns null.
        if (cert == null || !cert.getType().equalsIgnoreCase("X.509")) {
            AppLogger.debugWithTag(TAG, "Invalid certificate.");
            return null;
        }

        // First encode the cert, so that we're not constantly calling getEncoded() on every
        // certificate that we pull out from the database.
        byte[] encodedInputCertificate;
        try {
            encodedInputCertificate = cert.getEncoded();
        } catch (CertificateEncodingException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "Unable to encode the given certificate.", e);
            encodedInputCertificate = null;
        }
        if (encodedInputCertificate == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Key entries (type 0) are searched first by exact comparison of leaf_certificate
            // bytes. So a certificate stored both as a leaf and as a trusted entry resolves to the
            // key entry's alias. CA certificates inside a key entry's chain are never compared.
            cursor = contentResolver.query(tableUri,
                    new String[]{
                            "alias",
                            "leaf_certificate"
                    },
                    "entry_type = ?",
                    new String[]{"0"},
                    null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("leaf_certificate");
                    byte[] curCertificate = cursor.getBlob(index);

                    // Byte-for-byte equality of encodings; the first match in cursor order wins.
                    if (curCertificate != null && Arrays.equals(encodedInputCertificate, curCertificate)) {
                        index = cursor.getColumnIndex("alias");
                        return cursor.getString(index);
                    }
                }
            }

            // Closed before the variable is reused, so the finally block has only the second
            // cursor left to close.
            IOUtils.closeCursor(cursor);

            // Next come trusted certificate entries (type 2), each compared against its single
            // stored encoding.
            cursor = contentResolver.query(tableUri,
                    new String[]{
                            "alias",
                            "ca_certificates"
                    },
                    "entry_type = ?",
                    new String[]{"2"},
                    null);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("ca_certificates");
                    byte[] curCertificate = cursor.getBlob(index);

                    if (curCertificate != null && Arrays.equals(encodedInputCertificate, curCertificate)) {
                        index = cursor.getColumnIndex("alias");
                        return cursor.getString(index);
                    }
                }
            }
        } finally {
            IOUtils.closeCursor(cursor);
        }

        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // Cannot serialize this...
        throw new UnsupportedOperationException("Cannot serialize AWKeyStore to OutputStream.");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // This is like a virtual keystore, so no loading from stream or password protection.
        if (stream != null) {
            throw new IllegalArgumentException("InputStream not supported.");
        }
        if (password != null) {
            throw new IllegalArgumentException("password not supported.");
        }
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) throws IOException, NoSuchAlgorithmException, CertificateException {
        // Passes nulls, so any parameter object is ignored and never rejected.
        engineLoad(null, null);
    }

    @Override
    public int engineSize() {

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(tableUri, new String[]{"alias"},
                    null, null, null);

            // Counts rows, not distinct aliases; engineAliases, by contrast, removes duplicates.
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            IOUtils.closeCursor(cursor);
        }
    }

    private byte[] unwrapKey(byte[] wrappedData) throws UnrecoverableKeyException {
        if (cryptUtil == null) {
            throw new UnrecoverableKeyException("OpenSSLCryptUtil instance is null.");
        }
        // Malformed blobs fail as UnrecoverableKeyException before unwrap runs.
        if (!cryptUtil.isValidWrappedData(wrappedData)) {
            throw new UnrecoverableKeyException("unwrapping of KeyStore entry failed.");
        }

        // getKey reloads the wrapping key if SecureWiper has wiped the cached copy.
        byte[] keyToUnwrapWith = keyHolder.getKey(appContext);
        byte[] unwrappedData = cryptUtil.unwrap(keyToUnwrapWith, wrappedData);

        // The plaintext key bytes are wiped when the SDK context closes (code 100). The key objects
        // built from them in engineGetKey may hold the same array.
        SecureWiper.scheduleWipe(unwrappedData, 100);

        return unwrappedData;
    }

    private byte[] wrapKey(byte[] dataToWrap) throws KeyStoreException {
        if (cryptUtil == null) {
            throw new KeyStoreException("OpenSSLCryptUtil instance is null.");
        }
        byte[] keyToWrapWith = keyHolder.getKey(appContext);
        byte[] wrappedData = cryptUtil.wrap(keyToWrapWith, dataToWrap);

        // A null from wrap becomes a KeyStoreException, so the setters never insert a null key
        // blob.
        if (wrappedData == null) {
            throw new KeyStoreException("wrapping of KeyStore entry failed.");
        }

        return wrappedData;
    }

}
