package dradano;

public class ShiftDecoder extends BaseDecoder {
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
      CharRange mapping = CharRange.mappingFor(codePoint);
      int cpOffset = mapping.offsetFromSupplementary(codePoint);
      cpOffset = mapping.wrapToSupplementary(cpOffset + extra + idx++);
      output[idx - 1] = cpOffset;
    }
    return new String(output, 0, idx);
  }
}
