/*
 * Robolectric tests of the token storage types. A BundleToken or PlainToken must come back equal
 * after a trip through TokenBundles, and a legacy bundle with only the old slot-one keys must
 * still parse. PreferenceTokenStore must keep or roll back the writes made inside a transaction.
 * token() builds every test token and varies only its timestamp and wrapped key.
 */
package com.lanrilor.keymanagement.unifiedpin.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.lanrilor.login.ui.model.AuthMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenStorageTest {

    /**
     * Metadata whose source package is "com.example.peer"; passcodeSet fills the flag that
     * isPasscodeSet reads back.
     */
    private static AuthMetaData metadata(boolean passcodeSet) {
        return new AuthMetaData(null, null, null, 2, true, 5L, 0, passcodeSet, 1L, "com.example.peer", "Peer", 0L);
    }

    /**
     * First array {1,2,3} (read back by getSalt), fifth {4,5} (read back by getBlob), puzzle box
     * {6} and version argument 1.
     */
    private static BundleToken token(long timestamp, String wrappedKey) {
        return new BundleToken(new byte[]{1, 2, 3}, timestamp, "ep1", "ep2", new byte[]{4, 5}, new byte[]{6},
                metadata(true), wrappedKey, "wrapped-data", 1);
    }

    @Test
    public void tokenTravelsBetweenAppsInABundle() {
        BundleToken sent = token(42L, "wrapped-key");

        PinToken received = TokenBundles.fromBundle(TokenBundles.toBundle(sent));

        assertEquals(sent, received);
        assertArrayEquals(new byte[]{6}, received.getPzleBox());
        assertEquals("com.example.peer", received.getMetadata().sourcePackage);
        // the wrapped slot raises the format bit
        assertEquals(3, received.getVersion());
        assertTrue(received.isComplete());
        // isNewer follows the timestamps: 43 beats 42 but not the reverse, and any token beats
        // null.
        assertTrue(TokenBundles.isNewer(token(43L, "k"), received));
        assertFalse(TokenBundles.isNewer(received, token(43L, "k")));
        assertTrue(TokenBundles.isNewer(received, null));
    }

    @Test
    public void aPlainTokenSharedInABundleKeepsItsRs1SaltsAndTimestamp() {
        PlainToken sent = new PlainToken();
        sent.rs1Token = new byte[]{1};
        sent.dkSalt = new byte[]{2};
        sent.pzleBox = new byte[]{3};
        sent.timestamp = 42L;
        sent.ep1 = "ep1";

        assertEquals(sent, TokenBundles.fromBundle(TokenBundles.toBundle(sent)));
    }

    @Test
    public void tokenOfAnOlderAppFallsBackToSlotOne() {
        Bundle legacy = new Bundle();
        // The old-format keys rs1_v2, ep1_mk and ep2_mk alone give a version 1 token that is
        // usable but not complete.
        legacy.putByteArray("rs1_v2", new byte[]{1});
        legacy.putString("ep1_mk", "ep1");
        legacy.putString("ep2_mk", "ep2");

        PinToken token = TokenBundles.fromBundle(legacy);

        assertEquals(1, token.getVersion());
        assertTrue(token.isUsable());
        // isSameAs follows the part names: a token with other rs1 bytes and timestamp but the same
        // ep1 and ep2 matches, while one with ep1 "other" does not.
        assertTrue(token.isSameAs(token(1L, "")));
        assertFalse(token.isSameAs(new BundleToken(new byte[]{1}, 1L, "other", "", null, null, null, "", "", 1)));
        assertFalse(token.isComplete());
    }

    @Test
    public void storeTakesATokenAndRollsBackACancelledTransaction() {
        PreferenceTokenStore store = new PreferenceTokenStore(RuntimeEnvironment.getApplication());
        store.putToken(token(10L, "first"));
        // One put fills slots 1 and 2 and keeps the passcode flag from the metadata.
        assertTrue(store.hasKey(1) && store.hasKey(2));
        assertTrue(store.isPasscodeSet());

        store.beginTransaction();
        store.putToken(token(20L, "second"));
        assertEquals("second", store.getString(2));
        // Cancelling restores slot 2 to "first" and the timestamp to 10.
        store.cancelTransaction();
        assertEquals("first", store.getString(2));
        assertEquals(10L, (long) store.getTimestamp());

        store.beginTransaction();
        store.putToken(token(20L, "second"));
        // Ending the transaction commits, so a new store over the same preferences reads the
        // second token; its count of 3 matches the version raised by the wrapped key.
        store.endTransaction();
        PreferenceTokenStore reopened = new PreferenceTokenStore(RuntimeEnvironment.getApplication());
        assertEquals("second", reopened.getString(2));
        assertArrayEquals(new byte[]{1, 2, 3}, reopened.getSalt());
        assertArrayEquals(new byte[]{4, 5}, reopened.getBlob());
        assertEquals(3, reopened.getCount());

        // Limiting the active tokens to 1 keeps slot 1 and drops slot 2.
        reopened.setActiveTokens(1);
        assertTrue(reopened.hasKey(1));
        assertFalse(reopened.hasKey(2));
    }
}
