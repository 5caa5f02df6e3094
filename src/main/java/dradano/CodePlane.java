/*
 * Sorts code points into planes by bit mask; each plane converts between a code point and a
 * zero-based local offset, wrapping on the way back.
 */
package dradano;

public abstract class CodePlane {
    public static final CodePlane asciiPlane = new SevenBitIndexer();
    public static final CodePlane latinExtPlane = new WideCodeMapper();
    public static final CodePlane bmpPlane = new BmpPlane();


    public abstract int planeSize();

    public abstract int toCodePoint(int raw);

    public abstract int toLocal(int cp);

    public abstract boolean contains(int cp);


    /**
     * 0x4E2D has bits in 0xF800, so it goes to bmpPlane; 0xE9 has bits only in 0x780, so
     * latinExtPlane; 0x41 has neither, so asciiPlane.
     */
    public static CodePlane planeOf(int cp) {
        if (cp == 0) return latinExtPlane;
        if ((cp & 0xF800) != 0) return bmpPlane;
        if ((cp & 0x780) != 0) return latinExtPlane;
        return asciiPlane;
    }
}
