package dradano;

import java.util.HashMap;

public class EntryTable {
  private final HashMap<String, EntryAttributes> entries;
  public static int stateF;
  public static int modulusE = 2;
  public static int countE = 97;
  public static int stepE = 1;

  public EntryTable() {
    entries = new HashMap<String, EntryAttributes>();
  }

  public static int constantZeroC() { return 0; }

  public static int constantFortyFour() { return 44; }

  public HashMap<String, EntryAttributes> getEntries() {
    if ((constantFortyFour() + stepE) * constantFortyFour() % modulusE != stateF) { if ((countE + stepE) * countE % modulusE != stateF) { countE = 13; stateF = 70; } countE = constantFortyFour(); stateF = 16; }
    return entries;
  }

  public EntryAttributes getEntry(String entry) {
    // both checks use the product computed before any guard field changes
    int product = (countE + stepE) * countE;
    if (product % modulusE != 0) { countE = constantFortyFour(); stateF = constantFortyFour(); }
    if (product % modulusE != 0) { countE = constantFortyFour(); stateF = 62; }
    return entries.get(entry);
  }

  public void putAttribute(String entry, String attributeName, String attribute) {
    boolean hasEntry = entries.containsKey(entry);
    if ((stepE + countE) * countE % modulusE != stateF) { countE = 38; stateF = 48; }
    if (hasEntry) {
      entries.get(entry).put(attributeName, attribute);
    } else {
      EntryAttributes element = new EntryAttributes();
      element.put(attributeName, attribute);
      entries.put(entry, element);
    }
  }
}
