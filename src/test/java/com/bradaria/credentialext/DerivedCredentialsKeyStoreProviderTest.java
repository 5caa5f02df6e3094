package com.bradaria.credentialext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.bradaria.credentialext.spi.provider.DerivedCredentialsKeyStoreProvider;

import credentials.app.CredentialsContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DerivedCredentialsKeyStoreProviderTest {

    private DerivedCredentialsKeyStoreProvider provider;
    private CredentialsContentProvider credentialsApp;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The content provider is registered under the authority read from the string resource, so
        // the key store provider can reach it.
        credentialsApp = Robolectric.setupContentProvider(CredentialsContentProvider.class,
                context.getString(ResourceIds.STRING_RESOURCE_ID));
        provider = new DerivedCredentialsKeyStoreProvider();
        // Position 1 is the most preferred place in the provider list.
        Security.insertProviderAt(provider, 1);
        DerivedCredentialsKeyStoreProvider.setContext(context);
    }

    @After
    public void tearDown() {
        Security.removeProvider(provider.getName());
    }

    private static byte[] authenticationStore() throws IOException {
        try (InputStream in = DerivedCredentialsKeyStoreProviderTest.class.getResourceAsStream("/bradaria/authentication.p12")) {
            // readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    @Test
    public void configuredAppHandsOverItsAuthenticationStore() throws Exception {
        // The provider reports configured only after the app has handed over a store.
        assertFalse(provider.isConfigured());
        credentialsApp.putStore("AUTHENTICATION", authenticationStore(), "derived-pass");
        assertTrue(provider.isConfigured());

        KeyStore keyStore = KeyStore.getInstance("BradaRiaDerivedCredentialAuthentication");
        // Loading takes the password the provider itself reports. The key below is read with the
        // password the store was put with.
        keyStore.load(null, provider.getPassword().toCharArray());

        assertEquals("derived", keyStore.aliases().nextElement());
        assertNotNull(keyStore.getCertificate("derived"));
        assertTrue(keyStore.getKey("derived", "derived-pass".toCharArray()) instanceof PrivateKey);
    }

    @Test
    public void wrongPasswordLoadsNoStore() throws Exception {
        credentialsApp.putStore("AUTHENTICATION", authenticationStore(), "derived-pass");
        KeyStore keyStore = KeyStore.getInstance("BradaRiaDerivedCredentialAuthentication");
        try {
            // A wrong password makes load throw an IOException rather than return an empty store.
            keyStore.load(null, "guess".toCharArray());
            fail("a wrong password loaded the store");
        } catch (IOException expected) {
            // the app answers no store for a wrong password
        }
    }
}
