package com.lanrilor.keymanagement.unifiedpin.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

/**
 * Helpers for tokens as they travel in bundles and intents between apps.
 */
public final class TokenBundles
{
    /** Format version written with new tokens; RotationTask moves version 1 tokens to it. */
    private static final int VERSION = 2;

    private TokenBundles()
    {
    }

    public static int getVersion()
    {
        return VERSION;
    }

    public static long currentTimestamp()
    {
        // Wall-clock milliseconds, so token order follows the device clock.
        return System.currentTimeMillis();
    }

    public static long getCurrentTime()
    {
        return currentTimestamp();
    }

    /** The token a bundle carries, or null for no bundle. */
    public static PinToken fromBundle(Bundle bundle)
    {
        // Any bundle, even an empty one, gives a token.
        return bundle == null ? null : new BundleToken(bundle);
    }

    public static Bundle toBundle(PinToken token)
    {
        return token == null ? null : token.writeToBundle(new Bundle());
    }

    /** True when the first token is newer than the second; any token is newer than none. */
    public static boolean isNewer(PinToken token, PinToken other)
    {
        // Strictly newer: equal timestamps give false, and a null first token is never newer.
        return token != null && (other == null || token.timestamp > other.timestamp);
    }

    /** A token with no keys and no metadata, which peers take as the order to clear. */
    public static PinToken createEmptyToken()
    {
        // Stamped with the current time, so isNewer ranks it above any older token.
        return new BundleToken(null, currentTimestamp(), "", "", null, null, null, "", "", VERSION);
    }

    /**
     * Drops the puzzle box of a token received from another app. The sender fills an empty one
     * with a copy of its key-derivation salt, which the token carries as its dk salt anyway; the
     * local store keeps its puzzle-box slot empty until it shares a token itself.
     */
    public static void clearSensitive(PinToken token)
    {
        if (token != null)
        {
            token.setPzleBox(null);
        }
    }

    public static byte[] concat(byte[] first, byte[] second)
    {
        // Null counts as empty. The result is always a new array: 3 and 2 bytes give 5.
        byte[] a = first == null ? new byte[0] : first;
        byte[] b = second == null ? new byte[0] : second;
        byte[] joined = new byte[a.length + b.length];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    public static String encodeBase64(byte[] value)
    {
        // Null and empty both give an empty string.
        return value == null || value.length == 0 ? "" : Base64.encodeToString(value, Base64.NO_WRAP);
    }

    public static String encodeSalt(byte[] value)
    {
        return encodeBase64(value);
    }

    /** True for a login started because another app asked this one to initialise. */
    public static boolean isResultFromOtherApp(Intent intent)
    {
        return intent != null && intent.getBooleanExtra("init_result_from_other_aw_app", false);
    }

    /** True when the login was started with the wrapped token of another app. */
    public static boolean containsToken(Intent intent)
    {
        return intent != null && intent.getBooleanExtra("init_aes_wrap_token", false);
    }

    /** Clears the stored token values without loading the crypto library. */
    public static void clear(Context context)
    {
        // Clears the same preferences file every PreferenceTokenStore uses.
        new PreferenceTokenStore(context.getApplicationContext()).clear();
    }
}
