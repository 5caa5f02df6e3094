package com.lanrilor.util;

import android.util.Base64;

/**
 * Bytes of Base64 text written by {@link Base64Encoder}.
 */
public final class Base64Decoder {

    private Base64Decoder() {
    }

    public static byte[] decodeBase64(String text) {
        // Malformed input throws IllegalArgumentException rather than returning null.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
