package com.lanrilor.crypto.util;

import android.os.Handler;
import android.os.Looper;

import com.lanrilor.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Zeroes secrets held in byte and char arrays. The code passed with an array says when:
 * WIPE_SOON (100) wipes it about 100 ms later, so the caller can still use it right after the
 * call; WIPE_ON_DEMAND (101) keeps it until {@link #wipe(int)} is called with that code, for
 * example when the authentication screen finishes or the SDK context is destroyed.
 */
public final class SecureWiper {

    public static final int WIPE_SOON = 100;
    public static final int WIPE_ON_DEMAND = 101;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final List<Object> pending = new ArrayList<>();

    private SecureWiper() {
    }

    /** Registers the array under the code and returns it. */
    private static <T> T keep(T array, int code) {
        if (array == null) {
            return null;
        }
        if (code == WIPE_ON_DEMAND) {
            synchronized (pending) {
                pending.add(array);
            }
        } else {
            handler.postDelayed(() -> clear(array), WIPE_SOON);
        }
        return array;
    }

    private static void clear(Object array) {
        if (array instanceof byte[]) {
            Arrays.fill((byte[]) array, (byte) 0);
        } else if (array instanceof char[]) {
            Arrays.fill((char[]) array, '\0');
        }
    }

    /** Wipes at once every array registered under the code. */
    public static void wipe(int code) {
        List<Object> arrays;
        synchronized (pending) {
            arrays = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object array : arrays) {
            clear(array);
        }
    }

    /** Wipes every array registered under the code after the delay in milliseconds. */
    public static void wipe(int code, int delayMillis) {
        handler.postDelayed(() -> wipe(code), delayMillis);
    }

    public static byte[] scheduleWipe(byte[] bytes, int code) {
        return keep(bytes, code);
    }

    public static byte[] wipe(byte[] bytes, int code) {
        return keep(bytes, code);
    }

    public static char[] wipe(char[] chars, int code) {
        return keep(chars, code);
    }

    public static byte[] register(byte[] bytes, int code) {
        return keep(bytes, code);
    }

    public static char[] register(char[] chars, int code) {
        return keep(chars, code);
    }

    public static byte[] registerBytes(byte[] bytes, Integer code) {
        return keep(bytes, code);
    }

    public static char[] registerChars(char[] chars, int code) {
        return keep(chars, code);
    }

    public static byte[] protectBytes(byte[] bytes, int code) {
        return keep(bytes, code);
    }

    public static char[] protectChars(char[] chars, int code) {
        return keep(chars, code);
    }

    public static char[] process(char[] chars, int code) {
        return keep(chars, code);
    }

    public static char[] transform(char[] chars, int code) {
        return keep(chars, code);
    }

    /** Copies the text into a new char array registered under the code; null gives an empty array. */
    public static char[] toCharArray(CharSequence text, int code) {
        char[] chars = new char[text == null ? 0 : text.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = text.charAt(i);
        }
        return keep(chars, code);
    }

    /** True when the array is missing, empty, or has been zeroed. */
    public static boolean isWiped(byte[] bytes) {
        if (ArrayUtils.isEmpty(bytes)) {
            return true;
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(byte[] bytes) {
        return ArrayUtils.isEmpty(bytes);
    }
}
