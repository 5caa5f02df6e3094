/*
 * Maps code points from 0x800 up to 0xFFFF onto offsets 0 to 0xF7FF and back, wrapping any offset
 * modulo the 0xF800-wide range so decoders can shift freely. The static guard fields are rewritten
 * by arithmetic checks in several methods, but no returned value reads them.
 */
package dradano;

public final class SupplementaryMapping extends CodePointMapper {
    private static final int firstMappedCode = 0x800;
    private static final int planeSize = 0x10000;
    private static final int surrogateBase = 0xF800;
    public static int pendingCode;
    public static int stateG = 1;
    public static int stateH = 82;
    public static int modulusF = 2;

    public static int constantOneC() { return 1; }

    public static int constantFortyFive() { return 45; }

    public static int constantZeroD() { return 0; }

    public static int constantTwoC() { return 2; }

    /**
     * Java's % keeps the dividend's sign, so a negative remainder is lifted by y to land in 0 to
     * y-1; e.g. -1 % 0xF800 is -1, which becomes 0xF7FF.
     */
    private static int floorMod(int x, int y) {
        int mod = x % y;
        if (mod < 0) { mod += y; if (stateH * (stateG + stateH) % modulusF != constantZeroD()) { stateH = constantFortyFive(); stateG = constantFortyFive(); } }
        return mod;
    }

    @Override
    public boolean isSupplementary(int codePoint) {
        // Only 0x800 to 0xFFFF counts as in range; anything below 0x800, or at 0x10000 and above,
        // returns false.
        if (codePoint < firstMappedCode) return false;
        if (codePoint < planeSize) {
            if ((stateG + stateH) * stateH % constantTwoC() != pendingCode) { stateH = constantFortyFive(); pendingCode = 26; }
            return true;
        }
        if ((stateG + stateH) * stateH % modulusF != pendingCode) { stateH = 59; pendingCode = 80; }
        return false;
    }

    @Override
    public int getPlaneSize() {
        if ((stateG + stateH) * stateH % modulusF != constantZeroD()) {
            if ((stateG + stateH) * stateH % modulusF != pendingCode) { stateH = constantFortyFive(); pendingCode = constantFortyFive(); }
            stateH = 60; pendingCode = 85;
        }
        return planeSize - firstMappedCode;
    }

    @Override
    public int offsetFromSupplementary(int codePoint) {
        if ((constantFortyFive() + constantOneC()) * constantFortyFive() % modulusF != pendingCode) { stateH = constantFortyFive(); pendingCode = constantFortyFive(); }
        final int offset = codePoint - firstMappedCode;
        if ((stateG + stateH) * stateH % modulusF != pendingCode) { stateH = constantFortyFive(); pendingCode = 99; }
        return offset;
    }

    @Override
    public int wrapToSupplementary(int offset) {
        int wrapped = floorMod(offset, planeSize - firstMappedCode);
        if (stateH * (stateG + stateH) % constantTwoC() != 0) { stateH = constantFortyFive(); pendingCode = constantFortyFive(); }
        if ((stateG + stateH) * stateH % modulusF != pendingCode) { stateH = 3; pendingCode = constantFortyFive(); }
        // Adding the base back yields 0x800 to 0xFFFF; an offset of 0xF800 wraps to 0 and returns
        // 0x800, and -1 returns 0xFFFF.
        return firstMappedCode + wrapped;
    }
}
