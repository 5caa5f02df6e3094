/*
 * Tests BaseSettingsParser on provisioning XML through a subclass that logs each resolveValue call
 * and replaces device-identifier values. After parse(), each top-level characteristic lands in a
 * section named by its type and holds a Bundle keyed by its uuid. A nested characteristic becomes
 * a Bundle under its type inside its parent and can also be fetched by uuid. Characteristics that
 * share a type also come back as an ordered list. The tests cover typed values, decoding, XML
 * entities, nested bundles and absent sections.
 */
package xml.settings.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSettingsParserTest {

    /**
     * Three top-level characteristics: a passcode one with integer, boolean, device-identifier and
     * nested parms, then two geofencing ones of the same type.
     */
    private static final String SETTINGS = "<wap-provisioningdoc id=\"1\" name=\"SDK\">"
            + "<characteristic uuid=\"p1\" type=\"PasscodePoliciesV2\">"
            + "<parm name=\"AuthenticationType\" value=\"2\" type=\"integer\"/>"
            + "<parm name=\"EnableSingleSignOn\" value=\"True\" type=\"boolean\"/>"
            + "<parm name=\"Device\" value=\"ignored\" type=\"device-identifier\"/>"
            + "<characteristic uuid=\"c1\" type=\"Nested\"><parm name=\"Inner\" value=\"a%20b\" type=\"string\"/></characteristic>"
            + "</characteristic>"
            + "<characteristic uuid=\"g1\" type=\"GeofencingSettingsV2\"><parm name=\"Name1\" value=\"home\"/></characteristic>"
            + "<characteristic uuid=\"g2\" type=\"GeofencingSettingsV2\"><parm name=\"Name1\" value=\"work\"/></characteristic>"
            + "</wap-provisioningdoc>";

    /** Records the typed values handed to it and replaces device identifiers, as the callbacks do. */
    private static class Parser extends BaseSettingsParser {
        final List<String> resolved = new ArrayList<>();

        Parser(String xml) {
            // The Robolectric application serves as the parser's context.
            super(RuntimeEnvironment.getApplication(), xml);
        }

        @Override
        protected void resolveValue(Bundle data, String type, String key, String value) {
            // Each call is logged as type:key so a test can see which parms reached the callback.
            resolved.add(type + ":" + key);
            if ("device-identifier".equals(type)) {
                // Writing into the parm's Bundle replaces the XML value, which is how "ignored"
                // becomes DEVICE-1.
                data.putString(key, "DEVICE-1");
            }
        }
    }

    @Test
    public void sectionsHoldTheirEntriesWithTypedAndResolvedValues() throws Exception {
        Parser parser = new Parser(SETTINGS);
        parser.parse();

        // Three characteristics give two sections, listed in document order, with the repeated
        // geofencing type listed once.
        assertEquals("[PasscodePoliciesV2, GeofencingSettingsV2]", parser.getSections().toString());
        Bundle passcode = parser.getSection("PasscodePoliciesV2").getBundle("p1");
        // The integer and boolean parms arrive as those types, not as strings.
        assertEquals(2, passcode.getInt("AuthenticationType"));
        assertTrue(passcode.getBoolean("EnableSingleSignOn"));
        assertEquals("DEVICE-1", passcode.getString("Device"));
        // The nested characteristic sits under its type "Nested", and its value is URL-decoded:
        // %20 becomes a space.
        assertEquals("a b", passcode.getBundle("Nested").getString("Inner"));
        assertTrue(parser.resolved.contains("device-identifier:Device"));

        // Same-type characteristics keep document order in the list, while getBundle returns the
        // first of them.
        List<Bundle> areas = parser.getBundleList("GeofencingSettingsV2");
        assertEquals("home", areas.get(0).getString("Name1"));
        assertEquals("work", areas.get(1).getString("Name1"));
        assertEquals("home", parser.getBundle("GeofencingSettingsV2").getString("Name1"));
        // The nested characteristic is also reachable by its own uuid, c1.
        assertEquals("a b", parser.getBundle("c1").getString("Inner"));
    }

    @Test
    public void absentSectionsGiveNothing() throws Exception {
        Parser parser = new Parser(SETTINGS);
        parser.parse();

        // A missing section or bundle gives an empty one, but a missing list gives null, so
        // callers of getBundleList must check for null.
        assertTrue(parser.getSection("Missing").isEmpty());
        assertTrue(parser.getBundle("Missing").isEmpty());
        assertNull(parser.getBundleList("Missing"));
    }

    @Test
    public void escapedCharactersAndLoneStringsInParmBodiesAreKept() throws Exception {
        // Covers entities in element text and attributes, a string-array with and without an array
        // wrapper, and a bundle inside a bundle_array.
        Parser parser = new Parser("<wap-provisioningdoc id=\"1\"><characteristic uuid=\"u1\" type=\"T\">"
                + "<parm name=\"Hosts\" type=\"string-array\"><array><string>a&amp;b</string></array></parm>"
                + "<parm name=\"Host\" type=\"string-array\"><string>c</string></parm>"
                + "<parm name=\"Nested\" type=\"bundle\"><bundle><parm name=\"Url\" value=\"?x=1&amp;y=&quot;2&quot;\"/></bundle></parm>"
                + "<parm name=\"Arr\" type=\"bundle_array\"><bundle_array><bundle><parm name=\"In\" type=\"bundle\"><bundle><parm name=\"Q\" value=\"a&amp;b\"/></bundle></parm></bundle></bundle_array></parm>"
                + "</characteristic></wap-provisioningdoc>");
        parser.parse();

        Bundle bundle = parser.getBundle("u1");
        // &amp; in array text decodes to & before it is stored.
        assertEquals("a&b", bundle.getStringArray("Hosts")[0]);
        // A lone string under a string-array parm is stored as a plain String, not a one-element
        // array.
        assertEquals("c", bundle.getString("Host"));
        assertEquals("?x=1&y=\"2\"", bundle.getBundle("Nested").getString("Url"));
        // The bundle_array is read back as Parcelables, and the entity decoding reaches a bundle
        // nested two levels down.
        assertEquals("a&b", ((Bundle) bundle.getParcelableArray("Arr")[0]).getBundle("In").getString("Q"));
    }
}
