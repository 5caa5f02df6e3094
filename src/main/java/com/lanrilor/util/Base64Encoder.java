package com.lanrilor.util;

import android.util.Base64;

/**
 * Base64 text of byte arrays, one line without padding breaks.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encodeBase64(byte[] data) {
        // NO_WRAP gives one line with no trailing newline. The '=' padding stays, so 4 bytes give
        // 8 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static boolean isEmptyBytes(byte[] data) {
        return ArrayUtils.isEmpty(data);
    }
}
