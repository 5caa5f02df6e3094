/*
 * Loads a derived-credential certificate from a keystore served by a third-party security provider
 * and wraps it as a certificate fetch result. The constructor registers that provider at the
 * highest priority. fetchCertificate checks that the provider is configured and has a password,
 * and loadKeyStore opens the keystore type chosen from the alias. Failures come back as FAILURE
 * results: -12 when the provider is not configured, and -13 for a missing password, an empty
 * keystore or a load error.
 */
package com.lanrilor.login.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.sdk.certificate.CertificateFetchResult;
import com.lanrilor.sdk.certificate.CertificateSource;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.util.AppLogger;
import com.bradaria.credentialext.spi.provider.DerivedCredentialsKeyStoreProvider;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;

public class LoginCredentials {
    public static final String TAG = LoginCredentials.class.getSimpleName();

    protected final Context context;
    private final String alias;
    private DerivedCredentialsKeyStoreProvider mProvider;

    public LoginCredentials(SDKContext context, final String alias) throws IllegalArgumentException {
        this.context = context.getAppContext();
        mProvider = new DerivedCredentialsKeyStoreProvider();
        // Position 1 is the most preferred slot in the JCA provider list, so KeyStore.getInstance
        // in loadKeyStore looks here first.
        Security.insertProviderAt(mProvider, 1);
        this.alias = alias;
    }

    /**
     * Maps the alias to a keystore type: the encryption and signing alias names each get their own
     * type, and every other value, unknown ones included, gets the authentication type.
     */
    private static String aliasFor(final String targetUse) {
        switch (targetUse) {
        case "smimeEncryptionCertAlias":
            return "BradaRiaDerivedCredentialEncryption";
        case "smimeSigningCertAlias":
            return "BradaRiaDerivedCredentialSignature";
        default:
            return "BradaRiaDerivedCredentialAuthentication";
        }
    }

    public CertificateFetchResult fetchCertificate() {
        // The provider's context is set statically before any other provider call in this method.
        DerivedCredentialsKeyStoreProvider.setContext(context);
        if(!mProvider.isConfigured()) {
            return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -12, null, null);
        }
        final String password = mProvider.getPassword();
        if(TextUtils.isEmpty(password)) {
            return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -13, null, null);
        }

        try {
            final KeyStore keyStore = loadKeyStore(password);
            // A keystore with no aliases counts as a failure, with the same -13 code as a missing
            // password.
            if(keyStore == null || keyStore.aliases() == null || !keyStore.aliases().hasMoreElements()) {
                return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -13, null, null);
            }

            AppLogger.infoWithTag(TAG, "Successfully fetched Certificate " + alias + " from PIVD app");
            return new CertificateFetchResult(CertificateFetchResult.Status.SUCCESS, null,
                    0, null, new CertificateSource.KeyStoreSource(alias, keyStore));
        } catch (KeyStoreException| NoSuchAlgorithmException | CertificateException | IOException e) {
            AppLogger.errorWithTagAndThrowable(TAG, "Exception in fetching p12 ", e);
            return new CertificateFetchResult(CertificateFetchResult.Status.FAILURE, null, -13, null, null);
        }
    }

    protected KeyStore loadKeyStore(final String password) throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(aliasFor(alias));
        // Passes a null stream, so the contents come from the provider's own load for this type
        // rather than from a file.
        keyStore.load(null, password.toCharArray());
        return keyStore;
    }

}
