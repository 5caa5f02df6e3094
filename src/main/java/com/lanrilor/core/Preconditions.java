package com.lanrilor.core;

/**
 * Argument checks.
 */
public class Preconditions {
    /**
     * Failures are reported with IllegalArgumentException rather than NullPointerException.
     */
    public static void requireNonNull(final Object obj) {
        if (obj == null) throw new IllegalArgumentException("Argument can not be null.");
    }

    public static void requireNonEmpty(final String str) {
        requireNonNull(str);
        // Only a zero-length string is rejected. Whitespace-only strings pass.
        if ("".equals(str)) throw new IllegalArgumentException("Argument can not be empty.");
    }
}
