/*
 * Singleton source of current wall-clock time in epoch milliseconds.
 */
package com.lanrilor.feature;

public final class Clock {
    public static final Clock INSTANCE = new Clock();

    private Clock() {
    }

    public final long now() {
        return System.currentTimeMillis();
    }
}
