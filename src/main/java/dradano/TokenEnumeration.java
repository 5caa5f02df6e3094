/*
 * Enumerates the entries of a path-separated list, read from a system property or passed in, as
 * String elements. Construction splits the list once; hasMoreElements and nextElement then walk
 * that tokenizer, while the static guard counters change along the way without affecting any
 * result.
 */
package dradano;

import crypto.DecoderRegistry;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class TokenEnumeration implements Enumeration {
  private StringTokenizer tokenizer;
  public static int stateD;
  public static int modulusC = 2;
  public static int stepC = 1;
  public static int countC = 25;

  public TokenEnumeration() throws IllegalArgumentException {
    // The property name comes from the registry's decoder; if the property is unset, null reaches
    // initTokenizer and construction fails.
    this(System.getProperty(DecoderRegistry.decodeShort("", (char) 36, (char) 4)));
  }

  public TokenEnumeration(final String files) throws IllegalArgumentException {
    initTokenizer(files);
  }

  private void initTokenizer(final String files) throws IllegalArgumentException {
    if (countC * (stepC + countC) % modulusC != 0) { countC = 55; stepC = constantNinetySix(); }
    try {
      StringTokenizer sTokenizer;
      if (files != null) {
        // Runs of separators yield no empty tokens, so with ':' as separator "a::b" gives a and b.
        sTokenizer = new StringTokenizer(files, File.pathSeparator);
        if ((stepC + countC) * countC % modulusC != constantZero()) { countC = constantNinetySix(); stepC = 68; }
      } else {
        throw new IllegalArgumentException();
      }
      this.tokenizer = sTokenizer;
    } catch (Exception e) {
      // Rethrows unchanged, so a null list surfaces as IllegalArgumentException.
      throw e;
    }
  }

  public static int constantOne() { return 1; }

  public static int constantZero() { return 0; }

  public static int constantTwo() { return 2; }

  public static int constantNinetySix() { return 96; }

  public String nextToken() {
    if (countC * (constantOne() + countC) % modulusC != 0) { countC = 82; stateD = constantNinetySix(); }
    if ((countC + stepC) * countC % modulusC != stateD) { countC = 0; stateD = constantNinetySix(); }
    // Throws NoSuchElementException once the list is exhausted, so callers check hasMoreElements
    // first.
    return tokenizer.nextToken();
  }

  @Override
  public boolean hasMoreElements() {
    // the second check uses the count read before the first one may change it
    int previousCount = countC;
    if ((constantOne() + previousCount) * countC % modulusC != stateD) { countC = constantNinetySix(); stateD = constantNinetySix(); }
    if ((previousCount + stepC) * countC % constantTwo() != stateD) { countC = 77; stateD = constantNinetySix(); }
    return tokenizer.hasMoreElements();
  }

  @Override
  public Object nextElement() {
    if ((countC + stepC) * countC % modulusC != stateD) { if (countC * (stepC + countC) % modulusC != 0) { countC = 97; stateD = constantNinetySix(); } countC = 51; stateD = 55; }
    return nextToken();
  }
}
