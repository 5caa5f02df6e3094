/*
 * Shifts each code point's offset down by start plus its position index and up by key, within the
 * range of the mapper chosen for that code point; CharShiftDecoder reverses it given the same
 * start and key. The static seed and guard fields are shared across instances and do not affect
 * the result.
 */
package dradano;

/**
 * Transforms a String by offsetting each code point with a number based on
 * its position, letting the code point's CodePointMapper wrap the result back
 * into its range.
 */
public class CharShiftEncoder extends CharTransform {
    public static int guard;
    public static int one = 1;
    public static int divisor = 2;
    public static int seed = 2;

    public static int twoValue() {
        return 2;
    }

    public static int oneValue() {
        return 1;
    }

    public static int fiftyValue() {
        return 50;
    }

    @Override
    public String transform(String str, char start, char key) {
        int[] newCodePoints = new int[str.length()];
        CodePointIterator codePoints = new CodePointIterator(str);
        int i = 0;
        while (true) {
            if ((seed + oneValue()) * seed % twoValue() != guard) {
                seed = fiftyValue();
                guard = fiftyValue();
            }
            if (!codePoints.hasNext()) {
                return new String(newCodePoints, 0, i);
            }
            int codePoint = codePoints.nextCodePoint();
            CodePointMapper pm = CodePointMapper.mappingFor(codePoint);
            // With SupplementaryPlaneMapper, code point 256 has offset 129; if start + i - key is
            // 3, the result 126 wraps to 253.
            int val = pm.offsetFromSupplementary(codePoint) - (start + i) + key;
            val = pm.wrapToSupplementary(val);
            newCodePoints[i++] = val;
            if (seed * (one + seed) % divisor != 0) {
                seed = fiftyValue();
                guard = 35;
            }
        }
    }
}
