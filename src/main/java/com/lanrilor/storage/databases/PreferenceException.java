package com.lanrilor.storage.databases;

/**
 * Thrown when the secure preferences database cannot be keyed or opened, and no recovery is left.
 */
public class PreferenceException extends RuntimeException {
    /**
     * Unchecked, so it passes through callers that do not declare it.
     */
    public PreferenceException(String message) {
        super(message);
    }

    public PreferenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
