package com.lanrilor.mutualtls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.net.Uri;

import com.lanrilor.app.AWApplication;
import com.lanrilor.crypto.CryptoStore;
import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.SdkStart;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;

import standin.console.ConsoleServer;
import standin.keystore.AndroidKeyStoreProvider;

/** Client certificates for mutual TLS: the host's key in the device key store, its rotation policy in the SDK's provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ClientKeyManagerFactoryTest.MtlsApp.class)
public class ClientKeyManagerFactoryTest {

    /**
     * A bare application: never enrolled, pinning callbacks ignored. Rotation requests are
     * recorded as "host:state" in call order.
     */
    public static class MtlsApp extends AWApplication {
        final List<String> rotations = new ArrayList<>();

        @Override public boolean isEnrollmentComplete() { return false; }
        @Override public void onSSLPinningRequestFailure(String host, X509Certificate certificate) {}
        @Override public void onSSLPinningValidationFailure(String host, X509Certificate certificate) {}
        @Override public void onRotationRequired(String host, int state, long notAfter) { rotations.add(host + ":" + state); }
    }

    /**
     * 86,400,000 ms.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final MtlsApp app = (MtlsApp) RuntimeEnvironment.getApplication();
    private SDKContext sdk;

    @Before
    public void setUp() {
        Security.insertProviderAt(new AndroidKeyStoreProvider(), 1);
        SdkStart.INSTANCE.start(app);
        sdk = SdkContextHolder.current();
        sdk.initWithKey(app, "1234".getBytes());
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
        AndroidKeyStoreProvider.wipe();
        SdkStart.INSTANCE.stop();
        CryptoStore.wipe(app);
        SecureWiper.wipe(101, 100);
    }

    /** The host's rotation policy, as the SDK's provider keeps it: rotate a day before expiry, or at 80% of a short life. */
    private void policy(String host) {
        ContentValues values = new ContentValues();
        values.put("alias", host);
        // Worked numbers: short.example lives 10 days, under the 30-day minimum, so rotation falls
        // at 80%, day 8. It is on day 9, so it is past that point.
        values.put("rotateCertB4ExpMillis", DAY);
        values.put("minCertValidityPeriodMillis", 30 * DAY);
        values.put("rotatePercentage", 80);
        // Rows in the SDK's secure preferences provider, keyed by the host as alias.
        app.getContentResolver().insert(Uri.parse("content://" + app.getPackageName() + ".securepreferences/ClientTLSAuthStorageSchema"), values);
    }

    /** The host's client key and certificate in the device key store, valid between the given times. */
    private Certificate[] key(String host, long notBefore, long notAfter) throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        // nanoTime gives each certificate its own serial.
        tbs.setSerialNumber(new ASN1Integer(System.nanoTime()));
        // Issuer equals subject, and the chain is signed with the pair's own private key, so it is
        // self-signed.
        tbs.setIssuer(new X500Name("CN=" + host));
        tbs.setSubject(new X500Name("CN=" + host));
        tbs.setStartDate(new Time(new Date(notBefore)));
        tbs.setEndDate(new Time(new Date(notAfter)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        // The signature algorithm named in the certificate must match the one ConsoleServer.signed
        // uses, SHA-256 with RSA.
        tbs.setSignature(algorithm);
        Certificate[] chain = {ConsoleServer.signed(tbs.generateTBSCertificate(), algorithm, "SHA256withRSA", pair.getPrivate())};
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before use. null loads it without an input stream.
        store.load(null);
        // The factory finds a host's key under "ws1:mtl:c:" plus the host name.
        store.setKeyEntry("ws1:mtl:c:" + host, pair.getPrivate(), null, chain);
        return chain;
    }

    @Test
    public void aHostWithAPolicyAndAValidKeyGetsItsKeyManagerAndTheAppIsToldWhenToRotate() throws Exception {
        // One "now" for all windows, so the day counts hold exactly.
        long now = System.currentTimeMillis();
        Certificate[] current = key("current.example", now - DAY, now + 300 * DAY);
        policy("current.example");
        // Expires in 12 hours, inside the one-day window before expiry.
        key("ending.example", now - 300 * DAY, now + DAY / 2);
        policy("ending.example");
        key("short.example", now - 9 * DAY, now + DAY);
        policy("short.example");
        key("expired.example", now - 10 * DAY, now - DAY);
        policy("expired.example");
        // A valid key without a policy row is not used.
        key("nopolicy.example", now - DAY, now + 300 * DAY);
        ClientKeyManagerFactory factory = ClientKeyManagerFactory.getOrCreate();

        KeyManager[] managers = factory.getKeyManagers("current.example", sdk, true);

        ClientTlsAuthKeyManager manager = (ClientTlsAuthKeyManager) managers[0];
        String alias = manager.chooseClientAlias(new String[]{"RSA"}, null, null);
        assertArrayEquals(current, manager.getCertificateChain(alias));
        assertEquals("RSA", manager.getPrivateKey(alias).getAlgorithm());
        // A key nearing its end, by time or by the share of its life, is still offered; an expired one is not
        assertEquals(1, factory.getKeyManagers("ending.example", sdk, false).length);
        assertEquals(1, factory.getKeyManagers("short.example", sdk, false).length);
        assertNull(factory.getKeyManagers("expired.example", sdk, false));
        assertNull(factory.getKeyManagers("nopolicy.example", sdk, false));
        // current.example, 300 days from expiry, and nopolicy.example are not reported. Keys
        // nearing their end report 1, the expired key 0, in call order.
        assertEquals(Arrays.asList("ending.example:1", "short.example:1", "expired.example:0"), app.rotations);
    }
}
