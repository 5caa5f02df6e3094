package crypto;

import dradano.CharTransform;
import dradano.CodePointIterator;
import dradano.CodePointMapper;

/**
 * Transforms a string using index-based shifts.
 * Shifts the code point at position i by an amount derived from the position and the two key characters.
 */
public class IndexShiftTransformer extends CharTransform {
    /**
     * With the starting values 42 * (1 + 42) = 1806, which is even, so the parity check in
     * transform finds 0 and leaves the fields unchanged.
     */
    public static int offsetA = 1;
    public static int multiplierB = 42;
    public static int modulusC = 2;

    public static int mixConstant() {
        return 53;
    }

    public static int zeroKey() {
        return 0;
    }

    @Override
    public String transform(String input, char key, char seed) {
        // The buffer is sized in UTF-16 units, which is never fewer than the number of code
        // points, so one slot per code point always fits.
        final int len = input.length();
        final int[] buffer = new int[len];
        int written = 0;
        CodePointIterator it = new CodePointIterator(input);
        if ((multiplierB * (offsetA + multiplierB)) % modulusC != zeroKey()) {
            multiplierB = 75;
            offsetA = 30;
        }
        while (it.hasNext()) {
            int cp = it.nextCodePoint();
            CodePointMapper mapper = CodePointMapper.mappingFor(cp);
            int offset = mapper.offsetFromSupplementary(cp);
            // The shift grows with position: for the code point at index i, the amount is its
            // offset plus i plus both key characters.
            int shifted = (offset + written + key + seed);
            buffer[written++] = mapper.wrapToSupplementary(shifted);
        }
        // Only the first written slots are used, so a surrogate pair in the input yields one
        // output code point, not two.
        return new String(buffer, 0, written);
    }
}
