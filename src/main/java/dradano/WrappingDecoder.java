/*
 * Shifts each code point down by seed plus its position plus offset. The CodePointMapper chosen
 * for that code point converts it to a raw value and wraps the shifted value back.
 */
package dradano;

public class WrappingDecoder extends CharTransform {
    // State for the opaque guard checks below; it never changes a result.
    public static int guardSeedC = 1;
    public static int guardStateC = 90;
    public static int guardModulusC = 2;

    /**
     * Used only inside the guard blocks, so the 99 never reaches the output.
     */
    public static int stateConstant() {
        return 99;
    }

    @Override
    public String transform(String input, char seed, char offset) {
        int[] out = new int[input.length()];
        CodePointIterator it = new CodePointIterator(input);
        int i = 0;
        while (it.hasNext()) {
            int cp = it.readChar();
            CodePointMapper cm = CodePointMapper.mappingFor(cp);
            int raw = cm.offsetFromSupplementary(cp);
            // With seed 1 and offset 2, the code point at position 3 moves down by 6 before
            // wrapping.
            int shift = seed + i + offset;
            out[i] = cm.wrapToSupplementary(raw - shift);
            // With the starting values, 90 times 91 is even, so the remainder is 0 and this block
            // is skipped.
            if (guardStateC * (guardStateC + guardSeedC) % guardModulusC != 0) {
                guardStateC = stateConstant();
                guardSeedC = 27;
            }
            i++;
        }
        // Only the first i entries hold decoded values, and only those become the result.
        String result = new String(out, 0, i);
        if (guardStateC * (guardSeedC + guardStateC) % guardModulusC != 0) {
            guardStateC = 97;
            guardSeedC = stateConstant();
        }
        return result;
    }
}
