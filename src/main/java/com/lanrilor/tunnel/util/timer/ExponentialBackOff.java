package com.lanrilor.tunnel.util.timer;

import com.lanrilor.tunnel.util.GeneralUtil;

import java.io.IOException;

/**
 * Backoff implementation class.
 */
public class ExponentialBackOff
{
    /**
     * Produces jittered, growing delays up to maxIntervalMillis and stops (-1) after
     * maxElapsedMillis from reset.
     */
    private final double randomizationFactor, multiplier;
    private final int initialInterval, maxIntervalMillis, maxElapsedMillis;
    private int currentInterval;

    /** The system time, in nanoseconds, when this {@code ExponentialBackOff} was started. */
    long startNanos;

    protected ExponentialBackOff(Builder builder) {
        this.initialInterval = builder.initialInterval;
        this.randomizationFactor = builder.randomizationFactor;
        this.multiplier = builder.multiplier;
        this.maxIntervalMillis = builder.maxIntervalMillis;
        this.maxElapsedMillis = builder.maxElapsedMillis;
        this.clock = builder.clock;
        // Builder values are checked here, so a bad builder setting fails at build() and not when
        // it is set.
        GeneralUtil.assertTrue(initialInterval > 0);
        GeneralUtil.assertTrue(randomizationFactor >= 0 && randomizationFactor < 1);
        GeneralUtil.assertTrue(multiplier >= 1);
        GeneralUtil.assertTrue(maxIntervalMillis >= initialInterval);
        GeneralUtil.assertTrue(maxElapsedMillis > 0);
        reset();
    }

    /** Increments the current interval by a factor of {@code multiplier}. */
    private void increaseInterval() {
        // Comparing against max / multiplier caps the value before multiplying, so it never goes
        // past the max. With 500, 1.5 and a 60000 max the values run 500, 750, 1125, and so on, up
        // to 60000.
        if (currentInterval >= maxIntervalMillis / multiplier) {
            currentInterval = maxIntervalMillis;
        } else {
            // Compound assignment truncates to int: 750 × 1.5 gives 1125, and 1125 × 1.5 gives
            // 1687.
            currentInterval *= multiplier;
        }
    }

    private final Clock clock;

    /**
     * Returns the elapsed time in milliseconds since {@link #reset}.
     */
    public final long elapsedMillis() {
        // Converts nanoseconds to milliseconds by integer division, dropping the fraction.
        return (clock.nanoTime() - startNanos) / (1000 * 1000);
    }

    /**
     * Returns the number of milliseconds to wait before retrying the task, or {@code -1} to signify
     * the operation is over.
     *
     * <p>
     * If {@link #elapsedMillis} exceeds {@link #getMaxElapsedMillis} then this method returns
     * {@code -1}.
     * </p>
     */
    public long nextBackOff() throws IOException {
        // The elapsed check comes first, so a series ends after maxElapsedMillis no matter how
        // many tries are left.
        if (elapsedMillis() > getMaxElapsedMillis()) {
            return -1;
        }
        // The jitter uses the interval before this call's increase, so the first delay centres on
        // initialInterval.
        int randomValue = getRandomValue(randomizationFactor, Math.random(), currentInterval);
        increaseInterval();
        return randomValue;
    }



    /** Resets the backoff to start a new series of attempts. */
    public final void reset() {
        currentInterval = initialInterval;
        startNanos = clock.nanoTime();
    }

    /** Returns a random value within {@code randomizationFactor} of {@code currentInterval}. */
    public static int getRandomValue(double randomizationFactor, double random, int currentInterval) {
        // Value falls in [current − delta, current + delta + 1). For example 0.5 and 1000 give 500
        // up to 1500.
        double delta = randomizationFactor * currentInterval;
        double minInterval = currentInterval - delta;
        double maxInterval = currentInterval + delta;
        return (int) (minInterval + (random * (maxInterval - minInterval + 1)));
    }

    /** Gets the maximum total elapsed time spent retrying the task. */
    public final int getMaxElapsedMillis() {
        return maxElapsedMillis;
    }

    /** Builder for {@link ExponentialBackOff}. */
    public static class Builder {


        int initialInterval = 500;
        double randomizationFactor = 0.5;
        double multiplier = 1.5;
        int maxIntervalMillis = 60000;
        /**
         * Default total of 900000 ms.
         */
        int maxElapsedMillis = 15 * 60 * 1000; // 15 mins retry overall
        Clock clock = Clock.SYSTEM;

        public ExponentialBackOff build() {
            return new ExponentialBackOff(this);
        }

        public Builder setInitialIntervalMillis(int initialIntervalMillis)
        {
            this.initialInterval = initialIntervalMillis;
            return this;
        }

        public Builder setMaxElapsedMillis(int maxElapsedMillis){
            this.maxElapsedMillis = maxElapsedMillis;
            return this;
        }

        public Builder setMaxIntervalMillis(int maxIntervalMillis){
            this.maxIntervalMillis = maxIntervalMillis;
            return this;
        }
    }



}
