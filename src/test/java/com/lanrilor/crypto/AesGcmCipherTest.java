/*
 * Checks the AesGcmCipher blob layout, and that decrypt returns null instead of throwing for a
 * wrong key, an altered byte or a cut-short blob. Each test makes a fresh 256-bit AES key.
 */
package com.lanrilor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesGcmCipherTest {

    private static SecretKey newKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey();
    }

    @Test
    public void blobCarriesHeaderIvAndTagAndOpensWithItsKey() throws Exception {
        SecretKey key = newKey();
        byte[] plain = "rs1 token".getBytes(StandardCharsets.UTF_8);

        byte[] blob = AesGcmCipher.encrypt(plain, key);
        // Bytes 8 and 9 give the IV and tag lengths, and the rest is IV, then ciphertext as long
        // as the plaintext, then tag; for example, the 9-byte "rs1 token" with a 12-byte IV and a
        // 16-byte tag gives 8 + 2 + 12 + 9 + 16 = 47 bytes.
        int ivLength = blob[8];
        int tagLength = blob[9];
        assertEquals(8 + 2 + ivLength + plain.length + tagLength, blob.length);
        assertArrayEquals(plain, AesGcmCipher.decrypt(blob, key));
    }

    @Test
    public void alteredBlobOrOtherKeyGivesNull() throws Exception {
        SecretKey key = newKey();
        byte[] blob = AesGcmCipher.encrypt("secret".getBytes(StandardCharsets.UTF_8), key);

        assertNull(AesGcmCipher.decrypt(blob, newKey()));
        byte[] altered = Arrays.copyOf(blob, blob.length);
        // Flips the lowest bit of the last byte, which lies in the tag.
        altered[altered.length - 1] ^= 1;
        assertNull(AesGcmCipher.decrypt(altered, key));
    }

    @Test
    public void truncatedBlobGivesNull() throws Exception {
        SecretKey key = newKey();
        byte[] blob = AesGcmCipher.encrypt("secret".getBytes(StandardCharsets.UTF_8), key);

        // Nine bytes end before the tag-length byte at index 9, so even the header is incomplete.
        assertNull(AesGcmCipher.decrypt(Arrays.copyOf(blob, 9), key));
    }
}
