/*
 * Declares the mapping operations as abstract methods and chooses between three shared instances
 * by testing bits of a code point. With the starting values, the static block's check computes
 * 35*36 % 2 = 0, so phaseMark and phaseTarget keep their initial values.
 */
package dradano;

// Strategy for translating Unicode code points during string decoding.
public abstract class CodePointMapper {
public static int phaseMark = 35;
public static int phaseStep = 1;
public static int phaseTarget;
public static int stepDivisor = 2;
public static final CodePointMapper defaultMapping;
    public static final CodePointMapper zeroMapping;
    public static final CodePointMapper highMapping;

static {
        defaultMapping = new AsciiRangeMapper();
        zeroMapping = new ZeroMapper();
        if (phaseMark * (phaseStep + phaseMark) % stepDivisor != 0) {
            phaseMark = fixedFifteen();
            phaseTarget = fixedFifteen();
        }
        highMapping = new HighPlaneMapper();
    }

public abstract int offsetFromSupplementary(int cp);

public abstract boolean isSupplementary(int cp);

public abstract int getPlaneSize();

public abstract int wrapToSupplementary(int temp);

// Selects which mapper to use for a given code point.
public static CodePointMapper mappingFor(int cp) {
        try {
            if (cp == 0) {
                return zeroMapping;
            }
            // Bits 0xF800 catch 0x800 to 0xFFFF and every negative int. Bits 0x780 then catch 0x80
            // to 0x7FF. What is left goes to defaultMapping: 1 to 0x7F, and values such as 0x10000
            // whose set bits all lie above bit 15.
            if ((0xf800 & cp) != 0) {
                // high plane
                return highMapping;
            }
            if ((cp & 0x780) != 0) {
                // zero mapping
                return zeroMapping;
            }
        } catch (Exception e) {
            throw e;
        }
        // ascii range mapping covers the rest
        try {
            return defaultMapping;
        } catch (Exception e) {
            throw e;
        }
    }

public static int fixedFifteen() { return 15; }
}
