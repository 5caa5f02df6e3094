/*
 * Registers a JCA provider that maps one signature, one cipher and two key store algorithm names
 * to the nested classes below. The framework creates those classes by reflection with no
 * arguments, so each constructor reads the static config instead. setConfig must therefore run
 * before any of these services is requested, or config.getContext() throws NullPointerException.
 */
package com.bradaria.credentialext.spi.provider;

import android.content.Context;

import com.bradaria.credentialext.spi.cipher.DerivedCipherSpi;
import com.bradaria.credentialext.spi.keystore.AlternateSecurityProvider;
import com.bradaria.credentialext.spi.keystore.DefaultSecurityProvider;
import com.bradaria.credentialext.spi.keystore.RemoteKeyStoreSpi;
import com.bradaria.credentialext.spi.signature.DerivedCredentialsSpi;

import java.security.Provider;

public class BradaRiaSecurityProvider extends Provider {

    /**
     * Shared by every nested service constructor; it is static so that reflective no-argument
     * construction can still reach the context and alias.
     */
    private static SecurityConfig config;

    public BradaRiaSecurityProvider() {
        super("BradaRiaSecurityProvider", 1.0, "BradaRia Security");
        // The registered value is the nested binary class name, so each nested class must stay
        // public static with a public no-argument constructor for the framework to load it.
        put("Signature.BradaRiaDerivedCredentials", DerivedCredentialsSignature.class.getName());
        put("Cipher.BradaRiaDerivedCredentials",CipherService.class.getName());
        put("KeyStore.BradaRiaDerivedCredentialsSignature", SignatureKeyStore.class.getName());
        put("KeyStore.BradaRiaDerivedCredentialsCipher", CipherKeyStore.class.getName());

    }

    /**
     * Sets the context and service alias the nested services use; call it before registering.
     */
    public static void setConfig(SecurityConfig securityConfig) {
        config = securityConfig;
    }

    public interface SecurityConfig {
        Context getContext();

        String getAlias();
    }

    /**
     * Differs from SignatureKeyStore only in wrapping DefaultSecurityProvider instead of
     * AlternateSecurityProvider; both get the same context and alias.
     */
    public static class CipherKeyStore extends RemoteKeyStoreSpi {
        public CipherKeyStore() {
            super(new DefaultSecurityProvider(config.getContext(), config.getAlias()));
        }
    }

    public static class SignatureKeyStore extends RemoteKeyStoreSpi {
        public SignatureKeyStore() {
            super(new AlternateSecurityProvider(config.getContext(), config.getAlias()));
        }
    }

    public static class CipherService extends DerivedCipherSpi {
        public CipherService() {
            super(config.getContext(), config.getAlias());
        }
    }

    public static class DerivedCredentialsSignature extends DerivedCredentialsSpi {
        public DerivedCredentialsSignature() {
            super(config.getContext(), config.getAlias());
        }
    }
}
