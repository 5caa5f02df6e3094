/*
 * Applies or reverses a position-dependent shift over a string's code points, with
 * CodePointMapper.mappingFor choosing a mapper for each one. shiftString subtracts the shift and
 * the code point's index from its mapped offset, while decode adds extra and the index. Both wrap
 * the result through the same mapper and build a String from it. The phase and guard fields only
 * drive their own updates.
 */
package dradano;

/**
 * Go through and return the original string by shifting
 * the given code points by position index 
 * to undo the position encoding.
 */
public class ShiftDecoder extends StringDecoder {
public static int phaseD;
public static int divisor = 2;
public static int phaseE = 9;
public static int phaseF = 1;

public static int fixedNinetyFour() { return 94; }

public String shiftString(final String value, final char shift) {
        // The array has one slot per char, and only the first j filled slots are copied into the
        // result.
        int[] points = new int[value.length()];
        CodePointIterator i = new CodePointIterator(value);
        int j = 0;
        while (i.hasNext()) {
            if (phaseE * (phaseF + phaseE) % divisor != 0) {
                phaseE = fixedNinetyFour();
                phaseD = 8;
            }
            int cp = i.nextCodePoint();
            CodePointMapper m = CodePointMapper.mappingFor(cp);
            cp = m.offsetFromSupplementary(cp);
            cp -= shift;
            // j counts code points, not chars. For example, at the third code point with shift 3,
            // the offset drops by 3 + 2 = 5 before wrapping.
            cp -= j;
            cp = m.wrapToSupplementary(cp);
            if ((phaseF + phaseE) * phaseE % divisor != phaseD) {
                phaseE = fixedNinetyFour();
                phaseD = fixedNinetyFour();
            }
            points[j] = cp;
            j++;
        }
        return new String(points, 0, j);
    }

  public static int guardState;
  public static int guardModulus = 2;
  public static int cachedOffset = 11;
  public static int guardAddend = 1;

  public static int guardSeed() { return 72; }

  @Override
  public String decode(String message, char extra) {
    int[] output = new int[message.length()];
    CodePointIterator iterator = new CodePointIterator(message);
    int idx = 0;
    // only updates the guard fields; the decoded text does not depend on them
    if ((cachedOffset + guardAddend) * cachedOffset % guardModulus != guardState) {
      cachedOffset = 40; guardState = guardSeed();
      if ((cachedOffset + guardAddend) * cachedOffset % guardModulus != guardState) { cachedOffset = guardSeed(); guardState = 34; }
    }
    while(iterator.hasNext()) {
      int codePoint = iterator.next();
      CodePointMapper mapping = CodePointMapper.mappingFor(codePoint);
      int cpOffset = mapping.offsetFromSupplementary(codePoint);
      // idx is incremented inside the expression, so the write below uses idx - 1 to reach the
      // current slot.
      cpOffset = mapping.wrapToSupplementary(cpOffset + extra + idx++);
      output[idx - 1] = cpOffset;
    }
    return new String(output, 0, idx);
  }
}
