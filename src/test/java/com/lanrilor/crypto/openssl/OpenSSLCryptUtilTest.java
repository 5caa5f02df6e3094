package com.lanrilor.crypto.openssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.lanrilor.util.ArrayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenSSLCryptUtilTest {

    private Context context;
    private OpenSSLCryptUtil crypto;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        OpenSSLCryptUtil.initialize(context);
        crypto = OpenSSLCryptUtil.getInstance();
    }

    @Test
    public void encryptedDataComesBackOnlyWithTheSameKey() {
        byte[] key = crypto.generateRandomBytes(32, null);
        byte[] data = "master key".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = crypto.encrypt(key, data);

        assertTrue(crypto.isEncrypted(encrypted));
        assertArrayEquals(data, crypto.decrypt(key, encrypted));
        // A wrong key gives null instead of throwing, and leaves a message in getLastError.
        assertNull(crypto.decrypt(crypto.generateRandomBytes(32, null), encrypted));
        assertFalse(crypto.getLastError().isEmpty());
    }

    @Test
    public void passwordEncryptionReadsBackWithThePasswordOnly() {
        // The input is 32 zero bytes, sealed under the password "seed".
        String encrypted = crypto.encryptWithPassword(new byte[32], "seed");

        assertArrayEquals(new byte[32], crypto.decryptWithPassword(encrypted, "seed"));
        assertNull(crypto.decryptWithPassword(encrypted, "other"));
    }

    @Test
    public void keyDerivationIsDeterministicAndFollowsPbkdf2() {
        byte[] password = "password".getBytes(StandardCharsets.US_ASCII);
        byte[] salt = "salt".getBytes(StandardCharsets.US_ASCII);

        assertArrayEquals(crypto.deriveKey(password, salt, 1000), crypto.deriveKey(password, salt, 1000));
        // A different salt with the same password and iteration count gives a different key.
        assertFalse(Arrays.equals(crypto.deriveKey(password, salt, 1000), crypto.deriveKey(password, new byte[4], 1000)));
        // RFC 6070: PBKDF2-HMAC-SHA1("password", "salt", 2)
        assertEquals("EA6C014DC72D6F8CCD1ED92ACE1D41F0D8DE8957",
                ArrayUtils.toHexString(Arrays.copyOf(crypto.deriveKeyV3(password, salt, 2), 20)));
    }

    @Test
    public void puzzleBoxKeepsTheMasterKey() {
        // The first call creates the master key and keeps it in the puzzle box; later calls return
        // the same bytes until deletePuzzleBox.
        byte[] key = crypto.getKey(null, context);

        assertArrayEquals(key, crypto.getKey(null, context));
        assertTrue(crypto.hasKey(context));
        crypto.deletePuzzleBox(context);
        assertFalse(crypto.hasKey(context));
    }

    @Test
    public void secureChannelMessagesVerifyAndDecryptWithTheDeviceIdentity() {
        String cert = new File(context.getFilesDir(), "cert.pem").getPath();
        String key = new File(context.getFilesDir(), "key").getPath();
        byte[] password = "pw".getBytes(StandardCharsets.UTF_8);
        byte[] data = "<plist/>".getBytes(StandardCharsets.UTF_8);
        // This creates the certificate for subject DEVICE1 and a private key that opens only with
        // this password.
        assertTrue(crypto.generateCertificateAndKey(cert, "DEVICE1", key, password));

        byte[] signed = crypto.sign(data, cert, key, password);
        // Verification returns the signed content, or null once any byte is changed.
        assertArrayEquals(data, crypto.verify(signed, cert, cert));
        // verifySignedMessage puts the content at index 0 of its result.
        assertArrayEquals(data, (byte[]) crypto.verifySignedMessage(signed)[0]);
        signed[signed.length - 1] ^= 1;
        assertNull(crypto.verify(signed, cert, cert));

        assertArrayEquals(data, crypto.decrypt(crypto.encrypt(data, cert), key, password));
        // A message encrypted to the certificate opens only with the private key and its password.
        assertNull(crypto.decrypt(crypto.encrypt(data, cert), key, "wrong".getBytes(StandardCharsets.UTF_8)));
        assertEquals(20, OpenSSLCryptUtil.getThumbprint(new File(cert)).length);
    }

    @Test
    public void aKeyPairIsMadeOnlyWhereNoneReadsWithThePassword() throws Exception {
        File cert = new File(context.getFilesDir(), "channel.pem");
        String key = new File(context.getFilesDir(), "channel.key").getPath();
        byte[] password = "pw".getBytes(StandardCharsets.UTF_8);

        assertTrue(crypto.generateKeyPair(cert.getPath(), "DEVICE1", key, password));
        byte[] made = Files.readAllBytes(cert.toPath());
        // A pair whose key reads with the password is left as it is, and the call still returns
        // true.
        assertTrue(crypto.generateKeyPair(cert.getPath(), "DEVICE1", key, password));
        assertArrayEquals(made, Files.readAllBytes(cert.toPath()));
        // With a password the existing key does not open under, a new pair replaces the old one.
        assertTrue(crypto.generateKeyPair(cert.getPath(), "DEVICE1", key, "other".getBytes(StandardCharsets.UTF_8)));
        assertFalse(Arrays.equals(made, Files.readAllBytes(cert.toPath())));
    }
}
