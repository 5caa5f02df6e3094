/*
 * Decodes a string code point by code point: each is turned into an offset by its own mapper,
 * shifted by twice the extra character plus its position, then wrapped back into that mapper's
 * range.
 */
package dradano;

public class OffsetDecoder extends StringDecoder {
  public static int stepA = 41;
  public static int stepB = 1;
  public static int modulusB = 2;
  public static int guardValueB;

  public static int guardSeedB() { return 48; }

  @Override
  public String decode(String message, char extra) {
    int[] output = new int[message.length()];
    CodePointIterator iterator = new CodePointIterator(message);
    int idx = 0;
    while(iterator.hasNext()) {
      int codePoint = iterator.next();
      CodePointMapper mapping = CodePointMapper.mappingFor(codePoint);
      int cpOffset = mapping.offsetFromSupplementary(codePoint);
      // Position starts at 0, so with extra 'A' (65) the third code point gains 130 + 2.
      cpOffset = cpOffset + 2 * extra + idx++;
      // only updates the guard fields; the decoded text does not depend on them
      if ((stepA + stepB) * stepA % modulusB != guardValueB) {
        stepA = 57; guardValueB = 3;
        if ((stepA + stepB) * stepA % modulusB != guardValueB) { stepA = 51; guardValueB = guardSeedB(); }
      }
      cpOffset = mapping.wrapToSupplementary(cpOffset);
      output[idx - 1] = cpOffset;
    }
    return new String(output, 0, idx);
  }
}
