package com.lanrilor.crypto.provider;

import android.content.Context;

import com.lanrilor.crypto.provider.keystore.AWKeyStore;

import java.security.Provider;

/**
 * The SDK's security provider: the "AWKeyStore" key store over the secure preferences, and the
 * "SdkCipher" cipher over the SDK's encryption manager.
 */
public final class AWSecurityProvider extends Provider {

    public AWSecurityProvider(Context context) {
        super("AWSecurityProvider", 1.0, "SDK key store and cipher");
        // The key store reaches the secure preferences through the application context.
        AWKeyStore.init(context);
        // JCA creates these SPI classes reflectively by name, so each needs a public no-argument
        // constructor.
        put("KeyStore.AWKeyStore", AWKeyStore.class.getName());
        put("Cipher.SdkCipher", SdkCipherSpi.class.getName());
    }
}
