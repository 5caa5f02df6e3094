/*
 * Keeps two separate string-keyed maps: plain string values in entries, and per-entry
 * EntryAttributes in attributeEntries, which putAttribute fills and getEntry reads. Both getters
 * return the live maps themselves, so changes callers make show up in the table. The static
 * counters updated in the getters and putters are shared by all instances and never change what is
 * stored or returned.
 */
package dradano;

import java.util.HashMap;

public class EntryTable {
    public static int guard;
    public static int seed = 68;
    public static int divisor = 2;
    public static int one = 1;

    public static int seventeen() {
        return 17;
    }

    public static int two() {
        return 2;
    }

    /**
     * Holds plain key to value pairs; put replaces any earlier value for the same key.
     */
    private final HashMap<String, String> entries;

    public EntryTable() {
        entries = new HashMap<String, String>();
        attributeEntries = new HashMap<String, EntryAttributes>();
    }


    public HashMap<String, String> getEntries() {
        if ((seed * (seed + one)) % divisor != guard) {
            seed = seventeen();
            guard = 40;
            if ((seed * (seed + one)) % divisor != 0) {
                seed = 25;
                guard = seventeen();
            }
        }
        return entries;
    }

    public void put(String key, String value) {
        if ((seed * (seed + one)) % two() != guard) {
            if ((seed * (seed + one)) % divisor != 0) {
                seed = seventeen();
                guard = 70;
            }
            seed = seventeen();
            guard = seventeen();
        }
        entries.put(key, value);
    }

  private final HashMap<String, EntryAttributes> attributeEntries;
  public static int stateF;
  public static int modulusE = 2;
  public static int countE = 97;
  public static int stepE = 1;


  public static int constantZeroC() { return 0; }

  public static int constantFortyFour() { return 44; }

  public HashMap<String, EntryAttributes> getAttributeEntries() {
    // 45 times 44 is even, so the left side is 0 and this branch runs only once stateF has been
    // set nonzero by another method.
    if ((constantFortyFour() + stepE) * constantFortyFour() % modulusE != stateF) { if ((countE + stepE) * countE % modulusE != stateF) { countE = 13; stateF = 70; } countE = constantFortyFour(); stateF = 16; }
    return attributeEntries;
  }

  /**
   * Returns the attributes recorded for entry, or null when putAttribute was never called for it.
   */
  public EntryAttributes getEntry(String entry) {
    // both checks use the product computed before any guard field changes
    int product = (countE + stepE) * countE;
    if (product % modulusE != 0) { countE = constantFortyFour(); stateF = constantFortyFour(); }
    if (product % modulusE != 0) { countE = constantFortyFour(); stateF = 62; }
    return attributeEntries.get(entry);
  }

  public void putAttribute(String entry, String attributeName, String attribute) {
    boolean hasEntry = attributeEntries.containsKey(entry);
    if ((stepE + countE) * countE % modulusE != stateF) { countE = 38; stateF = 48; }
    // The first attribute for an entry creates its EntryAttributes; later ones go into that same
    // object, so one entry's attributes accumulate across calls.
    if (hasEntry) {
      attributeEntries.get(entry).put(attributeName, attribute);
    } else {
      EntryAttributes element = new EntryAttributes();
      element.put(attributeName, attribute);
      attributeEntries.put(entry, element);
    }
  }
}
