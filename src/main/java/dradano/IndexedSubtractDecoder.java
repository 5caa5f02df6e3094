/*
 * Shifts each character by the key plus its position minus the offset, inside its own plane.
 */
package dradano;

public class IndexedSubtractDecoder extends IndexedDecoder {
    @Override
    public String decodeIndexed(String input, char key, char offset) {
        int[] out = new int[input.length()];
        CharReader it = new CharReader(input);
        int i = 0;
        while (it.hasNext()) {
            int cp = it.readChar();
            CodePlane plane = CodePlane.planeOf(cp);
            int local = plane.toLocal(cp);
            // The delta may be negative: key 1, offset 5 and position 0 give -4, which the plane
            // wraps.
            int delta = key + i - offset;
            int shifted = local + delta;
            out[i] = plane.toCodePoint(shifted);
            i++;
        }
        return new String(out, 0, i);
    }
}
