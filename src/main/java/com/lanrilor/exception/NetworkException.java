package com.lanrilor.exception;

/**
 * Thrown when a request cannot be made for want of a network connection.
 */
public class NetworkException extends RuntimeException {
    public NetworkException(String message) {
        super(message);
    }
}
