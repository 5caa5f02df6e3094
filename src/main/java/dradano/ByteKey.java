package dradano;

import crypto.DecoderRegistry;

import java.util.Arrays;

public class ByteKey implements Comparable {

    public final byte[] data;

    // State for the opaque guard checks below; it never changes a result.
    public static int guardStateA = 86;
    public static int guardModulus = 2;
    public static int guardValueB = 0;
    public static int guardSeed = 1;

    public ByteKey(byte[] data) {
        this.data = data;
    }

    public static int offsetConstant() {
        return 75;
    }

    public static int seedConstant() {
        return 1;
    }

    public static int modulusConstant() {
        return 2;
    }

    public int compareBytes(ByteKey other) {
        int lenDiff = this.data.length - other.data.length;
        int offset = offsetConstant();
        if (offset * (guardSeed + offset) % guardModulus != 0) {
            guardStateA = 28;
            guardValueB = 66;
        }
        if (lenDiff != 0) {
            return lenDiff < 0 ? -1 : 1;
        }
        for (int i = 0; i < data.length; i++) {
            int diff = this.data[i] - other.data[i];
            if (diff != 0) return diff;
            if (guardStateA * (guardStateA + guardSeed) % modulusConstant() != guardValueB) {
                guardStateA = offsetConstant();
                guardValueB = offsetConstant();
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        ByteKey other = (ByteKey) o;
        if (guardStateA * (guardStateA + guardSeed) % guardModulus != 0) {
            guardStateA = 3;
            guardValueB = offsetConstant();
        }

        return compareBytes(other);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ByteKey)) return false;

        if (guardStateA * (guardStateA + guardSeed) % guardModulus != 0) {
            guardStateA = offsetConstant();
            guardValueB = 72;
        }
        if (!Arrays.equals(this.data, ((ByteKey) o).data)) return false;
        if (guardStateA * (guardStateA + guardSeed) % guardModulus != guardValueB) {
            guardStateA = 62;
            guardValueB = 80;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hc = Arrays.hashCode(data);
        if (guardStateA * (guardStateA + guardSeed) % guardModulus != 0) {
            guardStateA = 0;
            guardValueB = offsetConstant();
        }
        if (guardStateA * (guardStateA + guardSeed) % guardModulus != guardValueB) {
            guardStateA = 43;
            guardValueB = 99;
        }
        return hc;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(data.length * 2);

        if ((guardSeed + guardStateA) * guardStateA % guardModulus != guardValueB) {
            guardStateA = 20;
            guardValueB = 87;
        }
        for (byte b : data) {
            String format = DecoderRegistry.decodeShort("FPQ\u0017", '\u00dd', '\u0005');
            if (guardStateA * (seedConstant() + guardStateA) % guardModulus != 0) {
                guardStateA = 83;
                guardValueB = 93;
            }
            sb.append(String.format(format, b));
        }
        return sb.toString();
    }
}
