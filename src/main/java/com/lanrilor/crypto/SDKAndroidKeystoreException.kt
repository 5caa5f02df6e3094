package com.lanrilor.crypto

/**
 * Exception type for KeyStore wrapper related errors.
 */
class SDKAndroidKeystoreException : Exception {
    /**
     * Constructs SDKAndroidKeystoreException with specified error message
     *
     * @param message error message to pass
     */
    constructor(message: String) : super(message)


    /**
     * Constructs SDKAndroidKeystoreException with specified error message and a wrapped exception
     *
     * @param message error message to pass
     * @param e inner exception
     */
    constructor(message: String, e: Exception) : super(message, e)
}
