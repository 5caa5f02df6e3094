package com.lanrilor.sdk.certificate.scep.network;

import com.lanrilor.sdk.certificate.scep.swiggenerated.UCharVector;

import java.io.InputStream;

/**
 * Reads the bytes of a UCharVector in order.
 */
public class UCharVectorInputStream extends InputStream {
    private final UCharVector vector;
    private int position;

    public UCharVectorInputStream(UCharVector vector) {
        this.vector = vector;
    }

    @Override
    public int read() {
        if (position >= vector.size()) {
            return -1;
        }
        // Masking keeps the result in 0..255, so no data byte is mistaken for the -1 end marker.
        return vector.get(position++) & 0xff;
    }
}
