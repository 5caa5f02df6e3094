package com.lanrilor.tunnel.util.timer;

/**
 * Interface for getting the current value of clock timer
 */
public interface Clock
{

    /** Returns the current nanosecond time. */
    long nanoTime();

    /** The standard system clock. */
    Clock SYSTEM =
            new Clock() {
                // Uses System.nanoTime, which only measures elapsed time and says nothing about
                // wall-clock time.
                @Override
                public long nanoTime() {
                    return System.nanoTime();
                }
            };

}
