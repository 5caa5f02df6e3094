package com.lanrilor.core;

/**
 * Holds a byte array.
 */
public class ByteHolder {

    private byte[] bytes;

    /**
     * Constructor.
     * @param bytes byte array
     */
    public ByteHolder(byte[] bytes) {
        // The array is stored as given, with no copy made.
        this.bytes = bytes;
    }

    /**
     * This returns the stored array itself, so changes made by callers are visible to every holder
     * of it.
     */
    public byte[] getBytes() {
        return bytes;
    }

}
