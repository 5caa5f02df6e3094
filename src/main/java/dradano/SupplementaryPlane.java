/*
 * Covers code points 0x10000 through 0x10FFFF, a 0x100000-value range, converting them to and from
 * zero-based offsets with wrap-around.
 */
package dradano;

public final class SupplementaryPlane extends CodePlane {
    private static final int supplementaryStart = 0x10000;
    private static final int maxCodePoint = 0x110000;
    private static final int planeSize = maxCodePoint - supplementaryStart;

    @Override
    public int planeSize() {
        return planeSize;
    }

    @Override
    public int toCodePoint(int raw) {
        // The remainder is negative for negative input, so it is lifted back up: -1 becomes
        // 0xFFFFF, giving 0x10FFFF.
        int wrapped = raw % planeSize;
        if (wrapped < 0) wrapped += planeSize;
        return wrapped + supplementaryStart;
    }

    @Override
    public int toLocal(int cp) {
        return cp - supplementaryStart;
    }

    @Override
    public boolean contains(int cp) {
        if (cp < supplementaryStart) return false;
        if (cp >= maxCodePoint) return false;
        return true;
    }
}
