package com.lanrilor.crypto.openssl;

/**
 * Thrown when the crypto library can't be set up.
 */
public class OpenSSLLoadException extends Exception {

    /**
     * Checked, so every caller must deal with a failed setup; the cause keeps the underlying
     * failure.
     */
    public OpenSSLLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
