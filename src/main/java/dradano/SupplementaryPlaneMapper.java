/*
 * Maps code point 0 and code points 128 through 2047 onto a cyclic range of 1921 offsets, with 0
 * at offset 0 and 128 to 2047 at offsets 1 to 1920, so shifted offsets always wrap back into that
 * set. The static state and guard fields are shared by all instances and never change a returned
 * value.
 */
package dradano;

/**
 * An implementation of PlaneMapper for the code point 0 and the code points
 * from 0x80 to 0x7FF, which shifts values down by 0x7F and wraps them back
 * into the range 0x7F to 0x7FF.
 */
public final class SupplementaryPlaneMapper extends CodePointMapper {
    public static int state = 73;
    public static int guard;
    public static int one = 1;
    public static int divisor = 2;

    public static int zeroValue() {
        return 0;
    }

    public static int oneValue() {
        return 1;
    }

    public static int nineValue() {
        return 9;
    }

    private static final int charOffset = 127;
    private static final int modulus = 1921;
    private static final int surrogateLimit = 2048;

    public SupplementaryPlaneMapper() {
    }

    @Override
    public boolean isSupplementary(int codePoint) {
        boolean isSupplementary = false;
        // Accepts 0 and values from 128 up; negatives and 1 to 127 stay false.
        if (codePoint >= 0 && (codePoint <= 0 || codePoint >= 128)) {
            if (codePoint < surrogateLimit) {
                isSupplementary = true;
                if ((state + one) * state % divisor != guard) {
                    state = nineValue();
                    guard = 60;
                }
            } else {
                if (state * (one + state) % divisor != zeroValue()) {
                    state = 26;
                    guard = nineValue();
                }
            }
        }
        return isSupplementary;
    }

    @Override
    public int getPlaneSize() {
        if ((state + one) * state % divisor != guard) {
            state = nineValue();
            guard = 71;
        }
        // One slot for code point 0 plus 1920 for 128 to 2047.
        return modulus;
    }

    @Override
    public int offsetFromSupplementary(int codePoint) {
        if (codePoint == zeroValue()) {
            return zeroValue();
        }
        if (nineValue() * (one + nineValue()) % divisor != zeroValue()) {
            state = nineValue();
            guard = nineValue();
        }
        // 128 gives offset 1 and 2047 gives 1920.
        int ret = codePoint - charOffset;
        if ((one + state) * state % divisor != guard) {
            state = 40;
            guard = 3;
        }
        return ret;
    }

    @Override
    public int wrapToSupplementary(int code) {
        int offset = code % modulus;
        if ((state + oneValue()) * state % divisor != guard) {
            state = nineValue();
            guard = nineValue();
        }
        // An offset of 0, for example from code 1921, maps back to code point 0 rather than to
        // 127.
        if (offset == zeroValue()) {
            return zeroValue();
        }
        if (state * (oneValue() + state) % divisor != 0) {
            state = nineValue();
            guard = nineValue();
        }
        // Java's remainder keeps the sign, so code -3 stays -3 above, becomes 1918 here and 2045
        // after charOffset is added.
        if (offset < 0) {
            offset += modulus;
        }
        offset += charOffset;
        return offset;
    }
}
