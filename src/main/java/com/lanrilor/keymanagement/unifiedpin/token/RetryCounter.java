package com.lanrilor.keymanagement.unifiedpin.token;

/**
 * Counts passcode attempts against a limit.
 */
public interface RetryCounter {
    // maximum number of attempts
    int getAttemptLimit();

    // resets the counter
    void resetCounter();

    /**
     * Boxed Integer, so callers should allow for null.
     */
    Integer getRemainingAttempts();
}
