package app.profile;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Xml;

import com.lanrilor.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses one bundle element into nestedBundle, then hands it to the enclosing Bundle or list
 * chosen by the constructor.
 */
public class BundleSettingParser extends DefaultHandler {
	/** Handler for the ProfileGroup that contains this Bundle */
	protected final ProfileSection settingHandler;
	/** Key for the bundle in the enclosing structure */
    protected final String key;
    /** Finished value for the bundle */
	protected final Bundle nestedBundle;
	/** Enclosing bundle, if the bundle is an element of a Bundle */
    protected final Bundle bundle;
    /** Enclosing list, if the bundle is an element of a ParcelableArray */
    protected final ArrayList<Parcelable> parcelables;

    protected String parmName;
    protected String parmType;

    private int bundleDepth = 0;
    private int arrayDepth = 0;
    private int childDepth = 0;
    private String value;
    private boolean inParm;

    /**
     * @param key The name of bundle type element
     * @param profileGroupBundle The base bundle that this bundle will be added to
     * @param settingHandler Handler for the ProfileGroup partaking in the construction of the
     *                       profile group bundle
     */
    public BundleSettingParser(String key, Bundle profileGroupBundle, ProfileSection settingHandler) {
        this.key = key;
        this.bundle = profileGroupBundle;
        this.parcelables = null;
        this.nestedBundle = new Bundle();
        this.settingHandler = settingHandler;

    }

    /**
     * @param key The name of bundle type element
     * @param parcelables A list of parcelables that will hold this bundle
     * @param settingHandler Handler for the ProfileGroup partaking in the construction of the
     *                       profile group bundle
     */
    public BundleSettingParser(
            String key, ArrayList<Parcelable> parcelables, ProfileSection settingHandler) {
        this.key = key;
        this.bundle = null;
        this.parcelables = parcelables;
        this.nestedBundle = new Bundle();
        this.settingHandler = settingHandler;
    }

    /**
     * The constructor sets exactly one of bundle or parcelables.
     */
    private void flushBundle() {
    	if (bundle != null) {bundle.putBundle(key, nestedBundle);}
    	if (parcelables != null) {parcelables.add(nestedBundle);}
    }
    
    /**
     * Stores value into the nested bundle by interpreting {@code value} as {@code type}
     * Integer values that don't convert correctly are logged and skipped.
     *
     * @param key Name to be associated with the value
     * @param value Value to be interpreted as {@code type}
     * @param type Reference data type for {@code key}
     */
	public void storeSetting(String key, String value, String type) throws SAXException {
        // Type names match regardless of case. Strings are URL-decoded, so "a%20b" becomes "a b";
        // if decoding fails, the raw value is stored.
        if ("string".equalsIgnoreCase(type)) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLogger.errorWithTag("ProfileGroupBundleSettingParser",
                        "Failed to decode string parameter, configuring with un-decoded String");
            }
            nestedBundle.putString(key, value);
        } else if ("boolean".equalsIgnoreCase(type)) {
        	// True only for "true" in any case; any other text stores false.
        	nestedBundle.putBoolean(key, Boolean.valueOf(value.toLowerCase()));
        } else if ("integer".equalsIgnoreCase(type)) {
        	// A bad integer is logged and skipped, and the key stays absent.
        	try {
        		nestedBundle.putInt(key, Integer.parseInt(value));
        	} catch (NumberFormatException e) {
        		AppLogger.errorWithTag("ProfileGroupBundleSettingParser",
        				"could not convert profile setting " + key
        				+ " with value \"" + value + "\" to integer");
        	}
        } else if ("bundle".equalsIgnoreCase(type)) {
        	// Nested types are parsed recursively from the collected markup into this bundle.
        	DefaultHandler bsp = new BundleSettingParser(key, nestedBundle, settingHandler);
        	Xml.parse(value, bsp);
        } else if ("bundle_array".equalsIgnoreCase(type)) {
        	DefaultHandler pap = new ParcelableArrayParser(key, nestedBundle, settingHandler);
        	Xml.parse(value, pap);
        } else if ("string-array".equalsIgnoreCase(type)) {
            DefaultHandler pvh = new ProfileValueHandler(key, nestedBundle);
            Xml.parse(value, pvh);
        } else if (type != null) {
            settingHandler.putEntry(nestedBundle, type, key, value);
        } else if ((key != null) && (value != null)) {
        	nestedBundle.putString(key, value);
        }
        // Cleared so the next parm starts fresh.
        this.parmName = null;
        this.parmType = null;
    }

	@Override
    public void startElement(String uri, String localName, String qName,
            Attributes attr) throws SAXException {
        super.startElement(uri, localName, qName, attr);
        
        // A parm with a value attribute is stored at once. Otherwise its body is collected as
        // markup until the matching end tag.
        if (localName.equalsIgnoreCase("parm") && !inParm) {
        	
        	String value = attr.getValue("value");
        	String key = attr.getValue("name");
        	String type = attr.getValue("type");

        	if (value != null) {
        		storeSetting(key, value, type);
        	} else {
        		inParm = true;
        		this.value = "";
        		parmName = key;
        		parmType = type;
        	}
        	return;
        } else if (!inParm) {
        	return;
        }
        childDepth++;

        // Tracks bundles inside the parm body so their closing tags are not taken as the end of
        // this bundle.
        if (localName.equalsIgnoreCase("bundle")) {
        	bundleDepth++;
        } else if (localName.equalsIgnoreCase("bundle_array")) {
        	arrayDepth++;
        }
        
        int length = attr.getLength();
        if (length == 0) {
            value += "<" + localName;
        } else {
            value += "<" + localName;
            for (int i = 0; i < length; i++) {
                value += " " + attr.getLocalName(i) + "=\"" + TextUtils.htmlEncode(attr.getValue(i)) + "\"";
            }
        }
        value += ">";
    }

	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // At depth 0, a closing parm stores the collected value and the outer closing bundle
        // flushes the result. Inside nested structures only the depths change.
        if (arrayDepth == 0) {
            if (bundleDepth == 0) {
                if (localName.equalsIgnoreCase("parm")) {
                    storeSetting(parmName, value, parmType);
                    inParm = false;
                } else if (localName.equalsIgnoreCase("bundle")) {
                    flushBundle();
                }
            } else {
                if (localName.equalsIgnoreCase("bundle")) {bundleDepth--;}
            }
        } else {
            if (localName.equalsIgnoreCase("bundle_array")) {arrayDepth--;}
            else if (localName.equalsIgnoreCase("bundle")){bundleDepth--;}
        }
        
        // Nested closing tags are appended. The parm's own closing tag is not, since inParm was
        // cleared above.
        if (inParm) {childDepth--; value += "</" + localName + ">";}
    }

	@Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // Text inside child elements is markup, so it is escaped again like attribute values.
        if (inParm) {value += childDepth > 0 ? TextUtils.htmlEncode(new String(ch, start, length)) : new String(ch, start, length);}
    }
}
