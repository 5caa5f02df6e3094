/*
 * Undoes CharShiftEncoder: each code point's offset, from the mapper chosen for it, gets start
 * plus its position index minus key added, and that mapper wraps the sum back into its range. The
 * static fields are shared by all instances and never feed into the output.
 */
package dradano;

/**
 * 'Decodes' a String, replacing each code point with one offset by a number
 * based on its position within the string.
 */
public class CharShiftDecoder extends CharTransform {
    public static int guard;
    public static int base = 97;
    public static int step = 1;
    public static int divisor = 2;

    public static int one() {
        return 1;
    }

    public static int two() {
        return 2;
    }

    @Override
    public String transform(String str, char start, char key) {

        int[] newCodePoints = new int[str.length()];

        CodePointIterator codePoints = new CodePointIterator(str);
        int i = 0;
        while (codePoints.hasNext()) {
            int codePoint = codePoints.nextCodePoint();
            CodePointMapper pm = CodePointMapper.mappingFor(codePoint);
            // With SupplementaryPlaneMapper and start + i - key equal to 3, encoded 253 gives
            // offset 126, then 129, which wraps back to 256.
            int val = pm.offsetFromSupplementary(codePoint) + (start + i) - key;
            val = pm.wrapToSupplementary(val);
            newCodePoints[i++] = val;
            if ((base + step) * base % two() != guard) {
                base = one();
                guard = 86;
                if ((one() + step) * one() % divisor != guard) {
                    base = one();
                    guard = 72;
                }
            }
        }

        return new String(newCodePoints, 0, i);
    }
}
