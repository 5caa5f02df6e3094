package com.lanrilor.crypto.util;

import com.lanrilor.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Zeroes secrets held in byte and char arrays. The code passed with an array names the group it
 * is kept in until {@link #wipe(int)} is called with that code: WIPE_ON_CLOSE (100) holds what the
 * SDK keeps for its session (the console tokens, keys, the passcode), WIPE_ON_DEMAND (101) what the
 * authentication screen also drops when it finishes. Closing the SDK context wipes both.
 */
public final class SecureWiper {

    public static final int WIPE_ON_CLOSE = 100;
    public static final int WIPE_ON_DEMAND = 101;

    /**
     * Keyed by wipe code and guarded by its own monitor. A registered array stays reachable here
     * until its group is wiped.
     */
    private static final Map<Integer, List<Object>> pending = new HashMap<>();

    private SecureWiper() {
    }

    /** Registers the array under the code and returns it. */
    private static <T> T keep(T array, int code) {
        // Null passes through and is never registered.
        if (array == null) {
            return null;
        }
        synchronized (pending) {
            List<Object> group = pending.get(code);
            if (group == null) {
                group = new ArrayList<>();
                pending.put(code, group);
            }
            // Duplicates are not detected: an array added twice is zeroed twice.
            group.add(array);
        }
        return array;
    }

    private static void clear(Object array) {
        // Arrays of other types stay registered but the wipe leaves them untouched.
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
            // The group is removed under the lock so the zeroing can run outside it. Arrays
            // registered after this start a new group.
            arrays = pending.remove(code);
        }
        if (arrays != null) {
            for (Object array : arrays) {
                clear(array);
            }
        }
    }

    /** Wipes at once every array registered under either code. */
    public static void wipe(int code, int otherCode) {
        // Each code is wiped on its own; an unknown code does nothing.
        wipe(code);
        wipe(otherCode);
    }

    /**
     * Nothing is zeroed here. The array is only registered until wipe(int) runs for the code, as
     * in every overload below.
     */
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

    /**
     * The boxed code is unboxed for keep, so a null code throws NullPointerException.
     */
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
        // A null text gives a zero-length array, which is still registered.
        char[] chars = new char[text == null ? 0 : text.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = text.charAt(i);
        }
        return keep(chars, code);
    }

    /** True when the array is missing, empty, or has been zeroed. */
    public static boolean isWiped(byte[] bytes) {
        // Example: {0, 0}, an empty array and null count as wiped; {0, 1} does not.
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
