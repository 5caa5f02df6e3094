/*
 * Decodes a string code point by code point like the offset decoder, but subtracts three times the
 * extra character and the position from each offset before wrapping it back into the mapper's
 * range.
 */
package dradano;

public class RunningDecoder extends StringDecoder {
  public static int flagA = 1;
  public static int modulusD = 2;
  public static int countD = 92;
  public static int stateE;

  public static int constantNinetyFour() { return 94; }

  public static int constantZeroB() { return 0; }

  public static int constantTwoB() { return 2; }

  @Override
  public String decode(String message, char extra) {
    int[] output = new int[message.length()];
    CodePointIterator iterator = new CodePointIterator(message);
    int idx = 0;
    while(iterator.hasNext()) {
      int codePoint = iterator.next();
      CodePointMapper mapping = CodePointMapper.mappingFor(codePoint);
      int cpOffset = mapping.offsetFromSupplementary(codePoint);
      // Offsets can go negative here, e.g. offset 5 with extra 2 at position 0 becomes -1, so the
      // wrap step must bring the value back into range.
      cpOffset = cpOffset - 3 * extra - idx++;
      // only updates the guard fields; the decoded text does not depend on them
      if ((constantNinetyFour() + flagA) * constantNinetyFour() % constantTwoB() != constantZeroB()) { if ((flagA + countD) * countD % modulusD != stateE) { countD = constantNinetyFour(); stateE = constantNinetyFour(); } flagA = 5; }
      cpOffset = mapping.wrapToSupplementary(cpOffset);
      output[idx - 1] = cpOffset;
    }
    return new String(output, 0, idx);
  }
}
