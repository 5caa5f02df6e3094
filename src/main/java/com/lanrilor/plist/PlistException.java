package com.lanrilor.plist;

/**
 * A key that a plist dictionary lacks, or a value of another type than asked for.
 */
public class PlistException extends Exception {
    public PlistException(String message) {
        super(message);
    }
}
