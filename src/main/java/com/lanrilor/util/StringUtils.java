/*
 * String helpers: detecting path traversal sequences, letter-only and Base64 checks, finding the
 * nth occurrence of a substring, and a UTF-8 decoder that emits the replacement character U+FFFD
 * for malformed input instead of failing.
 */
package com.lanrilor.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils
{
  private static final Charset UTF = Charset.forName("UTF-8");
  
  public static boolean hasPathTraversal(String query)
  {
    if (query == null)
    {
      return false;
    }
    else
    {
      // Two dots, each literal or percent-encoded once or twice, followed by a slash or backslash
      // in the same encodings; flag 2 makes the match case-insensitive. So ../ and %2E%2e%5C
      // match, but two dots alone do not.
      String pattern = "(\\.|%2e|%252e){2}(/|%2f|%252f|\\\\|%5c|%255c)";
      Pattern pat = Pattern.compile(pattern, 2);
      Matcher matcher = pat.matcher(query);
      return matcher.find();
    }
  }
  
  public static boolean isAlphabetic(CharSequence cs)
  {
    if (isEmpty(cs)) {
      return false;
    }
    int sz = cs.length();
    for (int i = 0; i < sz; i++) {
      // Each UTF-16 unit is tested alone, so a letter outside the BMP, stored as a surrogate pair,
      // makes this return false.
      if (!Character.isLetter(cs.charAt(i))) {
        return false;
      }
    }
    return true;
  }
  
  public static boolean isBase64(String encodedString)
  {
    try
    {
      Base64.decode(encodedString, 0);
      return true;
    }
    catch (NullPointerException nullEx)
    {
      return false;
    }
    catch (IllegalArgumentException ex)
    {
      return false;
    }
  }
  
  public static boolean isEmpty(CharSequence cs)
  {
    return (cs == null) || (cs.length() == 0);
  }
  
  public static int indexOfNth(String pattern, String base, int count)
  {
    if ((pattern != null) && (base != null) && (count > 0))
    {
      int pos = -1;
      if (base.length() == 0) {
        return 0;
      }
      int i = 0;
      do
      {
        pos++;
        
        // Searches for base inside pattern, restarting one past the previous hit, so matches may
        // overlap. pattern a.b.c with base . and count 2 returns 3, and aaa with aa and count 2
        // returns 1; a missing occurrence gives -1.
        pos = pattern.indexOf(base, pos);
      } while ((pos >= 0) && (++i < count));
      return pos;
    }
    return -1;
  }
  
  @Deprecated
  public static String decodeUtf8(byte[] buf)
  {
    if (Base64Encoder.isEmptyBytes(buf)) {
      return "";
    }
    char[] cbuf = new char[buf.length];
    

    int pos = 0;int cur = 0;
    outer:
    while (pos < buf.length)
    {
      int c = buf[(pos++)];
      if ((c & 0x80) == 0) {
        cbuf[(cur++)] = ((char)(c & 0xFF));
        continue;
      }
      // Continuation bytes and 0xFE or 0xFF can't start a sequence, so each becomes U+FFFD.
      if (((c & 0xE0) != 192) && ((c & 0xF0) != 224) && ((c & 0xF8) != 240) && ((c & 0xFC) != 248) && ((c & 0xFE) != 252)) {
        cbuf[(cur++)] = 65533;
        continue;
      }
      // number of continuation bytes announced by the lead byte
      int count;
      if ((c & 0xF0) == 224) {
        count = 2;
      } else if ((c & 0xF8) == 240) {
        count = 3;
      } else if ((c & 0xFC) == 248) {
        count = 4;
      } else if ((c & 0xFE) == 252) {
        count = 5;
      } else {
        count = 1;
      }
      if (pos + count > buf.length) {
        cbuf[(cur++)] = 65533;
        continue;
      }
      // Keeps only the lead byte's payload bits. For C3 A9 this leaves 0x03, and the loop then
      // gives (0x03 << 6) | 0x29 = 0xE9.
      c &= 31 >> count - 1;
      for (int i = 0; i < count; i++)
      {
        int next = buf[(pos++)];
        if ((next & 0xC0) != 128)
        {
          cbuf[(cur++)] = 65533;
          // Steps back so the offending byte is decoded again as the start of a new sequence.
          pos--;
          continue outer;
        }
        c <<= 6;
        c |= next & 0x3F;
      }
      if ((count != 2) && (c >= 55296) && (c <= 57343)) {
        cbuf[(cur++)] = 65533;
      } else if (c > 1114111) {
        cbuf[(cur++)] = 65533;
      } else if (c < 65536) {
        cbuf[(cur++)] = ((char)c);
      } else {
        // split supplementary code points into a surrogate pair
        cbuf[(cur++)] = ((char)(0xD800 | (c >> 10 & 0xFFFF) - 64));
        // For U+1F600 the high unit is 0xD800 | (0x7D - 64) = 0xD83D and this low unit is 0xDC00 |
        // 0x200 = 0xDE00.
        cbuf[(cur++)] = ((char)(0xDC00 | c & 0x3FF));
      }
    }
    // cbuf was sized to the byte count, which the output never exceeds, so it is trimmed when
    // fewer chars were produced.
    if (cur != buf.length)
    {
      char[] ncbuf = new char[cur];
      System.arraycopy(cbuf, 0, ncbuf, 0, cur);
      cbuf = ncbuf;
    }
    return new String(cbuf);
  }
}
