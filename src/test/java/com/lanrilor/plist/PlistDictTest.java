/*
 * Checks that a PlistDict written with toXmlString and read back with fromXml keeps each value
 * type: booleans, nested dictionaries, empty strings, reals and integers too large for an int. It
 * also checks XML whose elements are indented with whitespace. Each test reads into a new
 * PlistDict, so nothing carries over from the dictionary that wrote the XML.
 */
package com.lanrilor.plist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlistDictTest {

    @Test
    public void booleansReadBackAsTheyWereWritten() throws Exception {
        PlistDict written = new PlistDict();
        written.put("on", Boolean.TRUE);
        written.put("off", Boolean.FALSE);

        PlistDict read = new PlistDict();
        read.fromXml(written.toXmlString());

        assertEquals(Boolean.TRUE, read.get("on"));
        assertEquals(Boolean.FALSE, read.get("off"));
    }

    @Test
    public void nestedDictReadsBackUnderItsOwnKey() throws Exception {
        PlistDict inner = new PlistDict();
        inner.put("name", "value");
        PlistDict written = new PlistDict();
        written.put("outer", inner);

        PlistDict read = new PlistDict();
        read.fromXml(written.toXmlString());

        // get is generic, so the nested value is assigned as a PlistDict without a cast.
        PlistDict readInner = read.get("outer");
        assertEquals("value", readInner.get("name"));
    }

    @Test
    public void emptyStringReadsBackEmpty() throws Exception {
        PlistDict written = new PlistDict();
        written.put("empty", "");

        PlistDict read = new PlistDict();
        read.fromXml(written.toXmlString());

        assertEquals("", read.get("empty"));
    }

    @Test
    public void indentedPlistReadsWithoutTheIndentation() throws Exception {
        PlistDict read = new PlistDict();
        // The newlines and spaces between the tags are layout only; the read must still pair the
        // key "name" with its string element.
        read.fromXml("<plist>\n  <dict>\n    <key>name</key>\n    <string>value</string>\n  </dict>\n</plist>");

        assertEquals("value", read.get("name"));
    }

    @Test
    public void realReadsBackTheSameWhereTheDecimalSeparatorIsAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the German default locale, 2.5 is formatted as "2,5", so a writer or reader that
        // followed the default locale would not round-trip the real. The previous locale is
        // restored in finally so that later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            PlistDict written = new PlistDict();
            written.put("ratio", 2.5);

            PlistDict read = new PlistDict();
            read.fromXml(written.toXmlString());

            // A delta of 0 demands exactly the written value back.
            assertEquals(2.5, read.<Number>get("ratio").doubleValue(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void integerBeyondTheIntRangeReadsWhole() throws Exception {
        PlistDict read = new PlistDict();
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so it cannot be held in an
        // int; it must come back whole as a long.
        read.fromXml("<plist><dict><key>size</key><integer>3000000000</integer></dict></plist>");

        assertEquals(3000000000L, read.<Number>get("size").longValue());
    }
}
