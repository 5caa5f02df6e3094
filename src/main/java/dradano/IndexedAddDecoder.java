/*
 * Shifts each character up by key plus position plus offset inside its own plane, wrapping back
 * into that plane.
 */
package dradano;

public class IndexedAddDecoder extends IndexedDecoder {
    @Override
    public String decodeIndexed(String input, char key, char offset) {
        int[] out = new int[input.length()];
        CharReader it = new CharReader(input);
        int i = 0;
        while (it.hasNext()) {
            int cp = it.readChar();
            CodePlane plane = CodePlane.planeOf(cp);
            int local = plane.toLocal(cp);
            // With key 1 and offset 2, the character at position 3 moves up by 6.
            int delta = key + i + offset;
            int shifted = local + delta;
            out[i] = plane.toCodePoint(shifted);
            i++;
        }
        return new String(out, 0, i);
    }
}
