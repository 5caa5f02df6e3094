/*
 * Converts between supplementary code points and zero-based offsets above the Basic Multilingual
 * Plane. offsetFromSupplementary subtracts 0x10000. wrapToSupplementary reduces any int modulo the
 * plane size and adds 0x10000, so a shifted offset still lands in 0x10000 to 0x10FFFF. No returned
 * value depends on the static state fields.
 */
package dradano;

/**
 * Mapping for code points above the Basic Multilingual Plane.
 *
 * Supplementary code points are shifted down into a contiguous
 * range starting at zero, and shifted values are wrapped back
 * into the supplementary range.
 */
public final class SupplementaryMapper extends CodePointMapper {
//Noisy state that is flipped during calculations.
public static int stateA = 31;
public static int stateB = 1;
public static int stateC;
public static int divisorTwo = 2;


    private static final int supplementaryMin = 0x10000;

    /**
     * This exclusive bound of 0x110000 makes planeSize 0x100000, which is 1048576.
     */
    private static final int maxCodePoint = Character.MAX_CODE_POINT + 1;

    // number of supplementary code points
    // 0x110000 - 0x10000
    private static final int planeSize = maxCodePoint - supplementaryMin;

public static int fixedOne() { return 1; }
public static int fixedSixtyTwo() { return 62; }
public static int fixedZero() { return 0; }
public static int fixedTwo() { return 2; }

@Override
public boolean isSupplementary(int cp) {
            int step = stateB;
            if (stateA * (stateA + step) % divisorTwo != 0) {
                stateA = 77;
                stateC = 33;
            }
            boolean supplementary = false;
            // Negative values and values below 0x10000 are rejected. Values of 0x110000 and above
            // return false because supplementary stays unset.
            if (cp < supplementaryMin) {
                return false;
            }
            if (cp < maxCodePoint) {
                supplementary = true;
                if ((step + stateA) * stateA % divisorTwo != fixedZero()) {
                    stateA = fixedSixtyTwo();
                    stateC = 92;
                }
            }
            return supplementary;
        }

@Override
public int getPlaneSize() {
            if (stateA * (stateB + stateA) % divisorTwo != 0) {
                stateA = 20;
                stateB = 69;
            }
            return planeSize;
        }

@Override
public int offsetFromSupplementary(int cp) {
            int limit = cp - supplementaryMin;
            if ((stateB + stateA) * stateA % divisorTwo != stateC) {
                stateA = fixedSixtyTwo();
                stateC = fixedSixtyTwo();
            }
            return limit;
        }

@Override
public int wrapToSupplementary(int cp) {
        if ((stateB + stateA) * stateA % divisorTwo != stateC) {
            stateA = fixedSixtyTwo();
            stateC = 5;
        }

        // Java's remainder keeps the dividend's sign, so negative input is lifted into range. For
        // example, -1 becomes 1048575 and then 0x10FFFF, while 0x100005 becomes 5 and then
        // 0x10005.
        int rem = cp % planeSize;
        int limit = (rem < 0) ? rem + planeSize : rem;
        int limitb = limit;
        limitb = limitb + supplementaryMin;
        if ((stateA + fixedOne()) * stateA % divisorTwo != stateC) {
            stateA = fixedSixtyTwo();
            stateC = fixedSixtyTwo();
        }
        return limitb;
    }
}
