/*
 * Robolectric tests of BradaRiaSecurityProvider as a registered JCA provider that performs
 * private-key work through a credentials app bound as a service. setUp loads a PKCS12 store from
 * test resources and registers a binder backed by it for the service intent. It then gives the
 * provider a context and alias through setConfig and adds the provider; tearDown removes it.
 * Signing and decryption run on a worker thread while the test thread idles the main looper, which
 * delivers the service connection. Results are checked with standard algorithms against the same
 * store's certificate and key.
 */
package com.bradaria.credentialext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bradaria.credentialext.service.CredentialService;
import com.bradaria.credentialext.spi.provider.BradaRiaSecurityProvider;

import credentials.app.CredentialsServiceBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BradaRiaSecurityProviderTest {

    /**
     * The package the service intent targets and the alias the config hands the provider.
     */
    private static final String CREDENTIALS_APP = "credentials.app";
    private final BradaRiaSecurityProvider provider = new BradaRiaSecurityProvider();
    /**
     * A single worker thread for the JCA calls that go through the service.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private KeyStore store;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        store = KeyStore.getInstance("PKCS12");
        // The same password opens this store and is given to the binder, so both sides see the
        // same "derived" entry.
        try (InputStream in = getClass().getResourceAsStream("/bradaria/authentication.p12")) {
            store.load(in, "derived-pass".toCharArray());
        }
        // Robolectric answers a bind for CredentialService.ACTION aimed at that package with this
        // binder.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CredentialService.ACTION).setPackage(CREDENTIALS_APP),
                new ComponentName(CREDENTIALS_APP, "CredentialsService"),
                new CredentialsServiceBinder(store, "derived-pass".toCharArray()));
        BradaRiaSecurityProvider.setConfig(new BradaRiaSecurityProvider.SecurityConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getAlias() {
                return CREDENTIALS_APP;
            }
        });
        // addProvider appends after the installed providers. Standard names such as SHA256withRSA
        // and RSA therefore resolve to a provider already present when one offers them, while the
        // BradaRia names reach this one.
        Security.addProvider(provider);
    }

    @After
    public void tearDown() {
        // Removing by name lets the next setUp add the provider again. shutdownNow stops the
        // worker.
        Security.removeProvider(provider.getName());
        worker.shutdownNow();
    }

    /** Runs the JCA calls off the main thread, which delivers the service connection meanwhile. */
    private <T> T offMainThread(Callable<T> work) throws Exception {
        Future<T> result = worker.submit(work);
        // The worker may wait on the service connection, which only arrives when the main looper
        // runs. Without this loop idling it every 5 ms, such a worker would never finish.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A failure on the worker comes back wrapped in an ExecutionException.
        return result.get();
    }

    @Test
    public void credentialsAppSignsWithTheKeyItsStoreNames() throws Exception {
        byte[] message = "login challenge".getBytes(StandardCharsets.UTF_8);
        Object[] signed = offMainThread(() -> {
            KeyStore keyStore = KeyStore.getInstance("BradaRiaDerivedCredentialsSignature");
            // The provider's key stores are loaded with no stream, and their keys are fetched with
            // a null password.
            keyStore.load(null);
            String alias = keyStore.aliases().nextElement();
            Signature signature = Signature.getInstance("BradaRiaDerivedCredentials");
            signature.initSign((PrivateKey) keyStore.getKey(alias, null));
            signature.update(message);
            // Alias, certificate and signature are returned together so they can be checked on the
            // test thread.
            return new Object[]{alias, keyStore.getCertificate(alias), signature.sign()};
        });

        assertEquals("derived", signed[0]);
        // A standard SHA256withRSA verifier accepting the signature shows the credentials app
        // signs in that scheme with the key behind the certificate.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify((Certificate) signed[1]);
        verifier.update(message);
        assertTrue(verifier.verify((byte[]) signed[2]));
    }

    @Test
    public void signatureVerifiesWithThePublicKey() throws Exception {
        byte[] message = "login challenge".getBytes(StandardCharsets.UTF_8);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign((PrivateKey) store.getKey("derived", "derived-pass".toCharArray()));
        signer.update(message);
        // Verification goes through the provider with a plain certificate and runs directly on the
        // test thread, without offMainThread.
        Signature verifier = Signature.getInstance("BradaRiaDerivedCredentials");
        verifier.initVerify(store.getCertificate("derived"));
        verifier.update(message);
        assertTrue(verifier.verify(signer.sign()));
    }

    /** A cipher that decrypts through the credentials app, with the key its cipher key store names. */
    private static Cipher derivedDecrypter() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("BradaRiaDerivedCredentialsCipher");
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("BradaRiaDerivedCredentials");
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("derived", null));
        return cipher;
    }

    private byte[] encrypt(String message) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA");
        // Cipher.init takes the certificate and uses its public key, so the standard RSA provider
        // produces what the derived key must decrypt.
        cipher.init(Cipher.ENCRYPT_MODE, store.getCertificate("derived"));
        return cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void cipherDecryptsInASingleDoFinal() throws Exception {
        byte[] encrypted = encrypt("session key");

        byte[] decrypted = offMainThread(() -> derivedDecrypter().doFinal(encrypted));

        assertEquals("session key", new String(decrypted, StandardCharsets.UTF_8));
    }

    /**
     * The signature is initialized before the decryption and signed only after it, so the cipher
     * runs while the signing operation is still open. The timeout fails the test instead of
     * letting it hang.
     */
    @Test(timeout = 60_000)
    public void cipherWorksWhileASignatureIsInProgress() throws Exception {
        byte[] encrypted = encrypt("session key");

        byte[] decrypted = offMainThread(() -> {
            KeyStore keyStore = KeyStore.getInstance("BradaRiaDerivedCredentialsSignature");
            keyStore.load(null);
            Signature signature = Signature.getInstance("BradaRiaDerivedCredentials");
            signature.initSign((PrivateKey) keyStore.getKey("derived", null));
            byte[] result = derivedDecrypter().doFinal(encrypted);
            signature.sign();
            return result;
        });

        assertEquals("session key", new String(decrypted, StandardCharsets.UTF_8));
    }

    @Test
    public void cipherDecryptsAgainAfterADoFinal() throws Exception {
        byte[] first = encrypt("first key");
        byte[] second = encrypt("second key");

        byte[] decrypted = offMainThread(() -> {
            Cipher cipher = derivedDecrypter();
            // The first result is discarded. The same cipher must decrypt the second message
            // correctly, since doFinal returns a JCA cipher to its initialized state.
            cipher.doFinal(first);
            return cipher.doFinal(second);
        });

        assertEquals("second key", new String(decrypted, StandardCharsets.UTF_8));
    }
}
