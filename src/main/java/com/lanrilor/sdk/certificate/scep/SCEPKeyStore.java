package com.lanrilor.sdk.certificate.scep;

import java.security.KeyStore;

/**
 * The PKCS12 key store an enrollment produced, with the password that opens it.
 */
public class SCEPKeyStore {
    private final KeyStore keyStore;
    private final char[] password;

    public SCEPKeyStore(KeyStore keyStore, char[] password) {
        this.keyStore = keyStore;
        // The array is stored, not copied, so clearing it later also clears what getPassword
        // returns.
        this.password = password;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public char[] getPassword() {
        return password;
    }
}
