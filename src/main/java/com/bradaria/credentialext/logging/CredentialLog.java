package com.bradaria.credentialext.logging;

import android.util.Log;

/**
 * Log of the derived-credential extension, written to the Android log under its own tags.
 */
public final class CredentialLog {
    /**
     * Only warn and exception log under this tag. Every other method uses the caller's tag.
     */
    private static final String TAG = "CredentialExt";

    private CredentialLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * error(tag, message, throwable), errorWithThrowable and logException write the same entry,
     * and logError matches error(tag, message).
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void exception(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
