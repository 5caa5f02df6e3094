package com.lanrilor.plist;

/**
 * Thrown when a plist dictionary lacks a key or holds a value of another type.
 */
public class PlistException extends Exception {
    /**
     * Only a message is kept; no cause exception is attached.
     */
    public PlistException(String message) {
        super(message);
    }
}
