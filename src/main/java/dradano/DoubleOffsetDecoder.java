/*
 * Shifts each character down by twice the key plus its position, working inside that character's
 * own plane, so results wrap within the plane.
 */
package dradano;

public class DoubleOffsetDecoder extends StringDecoder {
    @Override
    public String decode(String input, char key) {
        int[] out = new int[input.length()];
        CharReader it = new CharReader(input);
        int i = 0;
        while (it.hasNext()) {
            int cp = it.readChar();
            CodePlane plane = CodePlane.planeOf(cp);
            int local = plane.toLocal(cp);
            // With key 1 at position 0, 0x4E2D has local 0x462D, which becomes 0x462B and then
            // code point 0x4E2B.
            int delta = (key + key + i);
            int shifted = local - delta;
            out[i] = plane.toCodePoint(shifted);
            i++;
        }
        return new String(out, 0, i);
    }
}
