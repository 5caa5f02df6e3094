/*
 * Maps offsets onto code points 0x800 through 0xFFFF and back, wrapping any offset into that
 * 63488-value range.
 */
package dradano;

public final class BmpPlane extends CodePlane {
    private static final int BLOCK_START = 0x800;
    private static final int blockEnd = 0x10000;
    private static final int blockSize = blockEnd - BLOCK_START;

    /**
     * Keeps the remainder non-negative: floorMod(-1, 63488) is 63487, so toCodePoint(-1) gives
     * 0xFFFF.
     */
    private static int floorMod(int x, int m) {
        int r = x % m;
        if (r < 0) r += m;
        return r;
    }

    @Override
    public int planeSize() {
        return blockSize;
    }

    @Override
    public int toCodePoint(int raw) {
        return BLOCK_START + floorMod(raw, blockSize);
    }

    @Override
    public int toLocal(int cp) {
        return cp - BLOCK_START;
    }

    @Override
    public boolean contains(int cp) {
        return cp >= BLOCK_START && cp < blockEnd;
    }
}
