/*
 * Handles the body of a bundle_array parameter: each top-level bundle element is rebuilt as a
 * markup string and handed to a nested BundleSettingParser, which adds the finished Bundle to a
 * shared list. When the outermost bundle_array closes, that list is copied into an array and
 * stored in the target bundle under the given key. Depth counters keep nested bundles and arrays
 * inside a bundle as plain text for that nested parse.
 */
package app.profile;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * Parses the received payload and puts the values into the target bundle.
 * This is for those parameters which are put into a Parcelable array of bundles.
 *
 */
class ParcelableArrayParser extends DefaultHandler {
    /**
     * Filled by the nested parsers, one Bundle per top-level bundle element, in document order.
     */
    protected ArrayList<Parcelable> parcelables;
    protected ProfileSection settingHandler;

    private String key;
    private String bundleName;
    private String content;
    private Bundle bundle;
    private int bundleDepth = 0;
    /**
     * Counts only bundle_array elements opened inside a bundle; the outer array tag itself is
     * never counted.
     */
    private int arrayDepth = 0;

    public ParcelableArrayParser(String key, Bundle profileGroupSettings,
    		ProfileSection settingHandler) {
        this.key = key;
        this.bundle = profileGroupSettings;
        this.parcelables = new ArrayList<Parcelable>();
        this.settingHandler = settingHandler;
        this.content = "";
    }

    /**
     * Parses one bundle's markup on the spot; the new parser appends its Bundle to parcelables, so
     * list order follows the document.
     */
    public void parseNested(String key, String xml) throws SAXException {
        BundleSettingParser bsp = new BundleSettingParser(key, parcelables, settingHandler);
        Xml.parse(xml, bsp);
    }

    public void startElement(String uri, String localName,
            String qName, Attributes attr) throws SAXException {
        super.startElement(uri, localName, qName, attr);
        
        // Inside a bundle, every start tag, nested bundles included, is copied with HTML-encoded
        // attribute values.
        if (bundleDepth > 0) {
            int length = attr.getLength();
            if (length == 0) {
                content += "<" + localName;
            } else {
                content += "<" + localName;
                for (int i = 0; i < length; i++) {
                    content += " " + attr.getLocalName(i) + "=\"" + TextUtils.htmlEncode(attr.getValue(i)) + "\"";
                }
            }
            content += ">";
            if ("bundle_array".equalsIgnoreCase(localName)) {arrayDepth++;}
        }
        if ("bundle".equalsIgnoreCase(localName)) {
            // For an outermost bundle the name is kept for the nested parse and content restarts
            // with a bare bundle tag, so the name attribute is not copied.
            if (bundleDepth == 0) {
                bundleName = attr.getValue("name");
                content = "<" + localName + ">";
            }
            bundleDepth++;
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (bundleDepth > 0) {content += "</" + localName + ">";}
        
        if ("bundle_array".equalsIgnoreCase(localName)) {
            // Zero here means the outer bundle_array is closing, since nested arrays were counted
            // when opened inside a bundle.
            if (arrayDepth == 0) {
                Parcelable[] arr = new Parcelable[parcelables.size()];
                parcelables.toArray(arr);
                bundle.putParcelableArray(key, arr);
            }
            arrayDepth--;
        } else if ("bundle".equalsIgnoreCase(localName)) {
            // For example, <bundle name="b"><parm name="k" value="v"/></bundle> builds content
            // <bundle><parm name="k" value="v"></parm></bundle>, which is parsed once with key "b"
            // when depth is 1.
            if (bundleDepth == 1) {parseNested(bundleName, content);}
            bundleDepth--;
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        // Character data is always encoded because it lands inside markup that is parsed again.
        content += TextUtils.htmlEncode(new String(ch, start, length));
    }
}
