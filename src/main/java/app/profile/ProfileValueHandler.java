/*
 * Reads a small XML value and writes it into a Bundle under one fixed key. Text is collected
 * between each start tag and its end tag. Outside an array, each integer, boolean or string
 * element puts a single value, so the last one wins. Inside an array the values are buffered, and
 * closing the array stores the buffered strings; for example,
 * <array><string>a</string><string>b</string></array> becomes {"a","b"}.
 */
package app.profile;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProfileValueHandler extends DefaultHandler {
  private final String key;
  private final Bundle bundle;
  /**
   * Reset to "" at every start tag, so it holds only the text since the latest element opened.
   */
  private String text;
  /**
   * Non-null only between an array's start and end tags; this is what switches the add methods
   * from putting to buffering.
   */
  private List<String> pendingStrings = null;
  private LinkedList<Boolean> pendingBooleans;
  private LinkedList<Integer> pendingIntegers;

  public ProfileValueHandler(String key, Bundle bundle) {
    super();
    this.key = key;
    this.bundle = bundle;
  }

  private void addBoolean(boolean b) {
    if (pendingBooleans != null) {
      pendingBooleans.add(b);
      return;
    }
    bundle.putBoolean(key, b);
  }

  private void addInt(int i) {
    if (pendingIntegers != null) {
      pendingIntegers.add(i);
      return;
    }
    bundle.putInt(key, i);
  }

  private void putStringArray(List<String> value) {
    bundle.putStringArray(key, value.toArray(new String[value.size()]));
  }

  private void addString(String s) {
    if (pendingStrings != null) {
      pendingStrings.add(s);
      return;
    }
    bundle.putString(key, s);
  }

  @Override
  public void characters(char[] chars, int start, int length) throws SAXException {
    // A parser may split one text node over several calls, so the chunks are appended.
    text += new String(chars, start, length);
  }

  @Override
  public void endElement(String uri, String localName, String name) throws SAXException {
    if (localName.equalsIgnoreCase("array")) {
      // The buffered strings are stored as a String[], and all three buffers are reset to null so
      // later elements go back to single-value mode.
      putStringArray(pendingStrings);
      pendingStrings = null;
      pendingBooleans = null;
      pendingIntegers = null;
    } else if (localName.equalsIgnoreCase("integer")) {
      // Non-numeric text makes parseInt throw NumberFormatException, which leaves the parse.
      addInt(Integer.parseInt(text));
    } else if (localName.equalsIgnoreCase("boolean")) {
      addBoolean(Boolean.parseBoolean(text));
    } else if (localName.equalsIgnoreCase("string")) {
      addString(text);
    }
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attr) throws SAXException {
    text = "";
    if (localName.equalsIgnoreCase("array")) {
      pendingStrings = new LinkedList<>();
      pendingBooleans = new LinkedList<>();
      pendingIntegers = new LinkedList<>();
    }
  }
}
