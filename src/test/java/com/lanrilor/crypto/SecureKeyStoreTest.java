/*
 * Checks SecureKeyStore's passcode-wrapped master key, held in the preferences that CryptoStore
 * wipes. The first construction with a passcode creates the key, later ones with the same passcode
 * reopen it, and a different passcode opens nothing. updateKey, changeKey and the two-entropy
 * constructor move the store to a new passcode, and values sealed earlier still decrypt
 * afterwards.
 */
package com.lanrilor.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureKeyStoreTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        OpenSSLCryptUtil.initialize(context);
        // The preferences behind the stores are held for the process, so each test starts wiped.
        CryptoStore.wipe(context);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void passcodeCreatesTheMasterKeyAndReopensWhatItEncrypted() {
        SecureKeyStore created = new SecureKeyStore(context, bytes("1234"));
        assertTrue(created.hasKey());
        // Constructing a store also makes it the instance that getInstance returns for this
        // context.
        assertSame(created, SecureKeyStore.getInstance(context));
        String sealed = created.encryptToString(bytes("session token"));

        SecureKeyStore reopened = new SecureKeyStore(context, bytes("1234"));
        // Same passcode, same stored data: the second instance unwraps the master key the first
        // created, so a string sealed by one opens with the other.
        assertEquals(created.readMasterKey(), reopened.readMasterKey());
        assertEquals("session token", new String(reopened.decryptStringToBytes(sealed), StandardCharsets.UTF_8));
        assertTrue(reopened.validateKey(bytes("1234")));
    }

    @Test
    public void wrongPasscodeOpensNothing() {
        new SecureKeyStore(context, bytes("1234"));

        SecureKeyStore wrong = new SecureKeyStore(context, bytes("9999"));
        // hasKey is false and readMasterKey is null, and validateKey refuses even the passcode
        // this instance was built with.
        assertFalse(wrong.hasKey());
        assertNull(wrong.readMasterKey());
        assertFalse(wrong.validateKey(bytes("9999")));
    }

    @Test
    public void updateKeyMovesTheStoreToTheNewPasscode() {
        SecureKeyStore store = new SecureKeyStore(context, bytes("1234"));
        String sealed = store.encryptToString(bytes("data"));

        // A wrong current passcode returns false and leaves the store as it was, as the successful
        // call with the right one shows.
        assertFalse(store.updateKey(bytes("0000"), bytes("5678")));
        assertTrue(store.updateKey(bytes("1234"), bytes("5678")));

        assertFalse(new SecureKeyStore(context, bytes("1234")).hasKey());
        SecureKeyStore moved = new SecureKeyStore(context, bytes("5678"));
        assertNotNull(moved.readMasterKey());
        // Data sealed before the move still opens, so the move keeps the same master key under the
        // new passcode.
        assertEquals("data", new String(moved.decryptStringToBytes(sealed), StandardCharsets.UTF_8));
    }

    @Test
    public void entropiesOpenTheStoreWithTheFirstAndMoveItToTheSecond() {
        new SecureKeyStore(context, bytes("old"));

        // Takes the old entropy, then the new one, then the context.
        SecureKeyStore rekeyed = new SecureKeyStore(bytes("old"), bytes("new"), context);
        assertTrue(rekeyed.hasKey());
        assertTrue(new SecureKeyStore(context, bytes("new")).hasKey());
        assertFalse(new SecureKeyStore(context, bytes("old")).hasKey());
    }

    @Test
    public void aStaleStoreChangingItsKeyLeavesTheStoredKeyInsteadOfCrashing() {
        SecureKeyStore stale = new SecureKeyStore(context, bytes("1234"));
        assertTrue(new SecureKeyStore(context, bytes("1234")).updateKey(bytes("1234"), bytes("5678")));

        // stale still holds the state from before the move; its changeKey must not crash, and the
        // key moved to 5678 stays stored.
        stale.changeKey(bytes("0000"));

        assertTrue(new SecureKeyStore(context, bytes("5678")).hasKey());
    }

    @Test
    public void wipeForgetsTheStore() {
        new SecureKeyStore(context, bytes("1234"));
        CryptoStore.wipe(context);

        assertNull(CryptoStore.getStoredKeyString(context));
    }
}
