/*
 * Parses a provisioning XML string with SAX and reports what it finds through four abstract
 * callbacks that subclasses implement. A stack of characteristic uuids tracks nesting, so each
 * characteristic is reported with its enclosing characteristic's uuid and each parm with the uuid
 * of the characteristic that holds it. A parm with a value attribute is reported at once; one
 * without is reported at its end tag, with its body rebuilt as markup text, including any bundle
 * or bundle_array elements inside it. Elements are matched by local name, ignoring case, and
 * nothing happens until parse is called after construction.
 */
package app.profile;

import android.text.TextUtils;
import android.util.Xml;

import com.lanrilor.util.AppLogger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * General purpose parser class to parse the WAP document.
 */
public abstract class AbstractProfileParser extends DefaultHandler {
    /**
     * The raw document; parse rejects null with a NullPointerException before any callback runs.
     */
    private final String xml;

    /**
     * Nesting counts of open bundle and bundle_array elements; while either is above zero, parm
     * start and end tags count as body markup rather than new parameters.
     */
    private int bundleDepth = 0;
    private int bundleArrayDepth = 0;
    /**
     * Open non-bundle child elements inside the buffered parm body; characters uses it to decide
     * whether text must be escaped.
     */
    private int childDepth = 0;

    // Whether the parser is inside an areaIds element
    private boolean inAreaIds = false;

    /**
     * Specifies if the parser is inside the WAP provisioning document.
     */
    private boolean inProvisioningDoc = false;

    /**
     * Identifies the profile currently being parsed
     */
    protected String profileId;

    /**
     * Uuids of the open characteristic elements, innermost on top; the top is the owner passed to
     * onParm.
     */
    private Deque<String> elementStack = new ArrayDeque<>();

    /**
     * Body of the buffered parm, rebuilt as markup; reset to empty when a parm without a value
     * attribute starts.
     */
    private String text;
    private boolean inParm;
    private String parmName;
    private String parmType;

    /**
     * Called on each wap-provisioningdoc start with its attributes as given, any of which may be
     * null.
     */
    protected abstract void onProvisioningDoc(String id, String name, String allowRemoval, String removalPassword, String allowPersist);

    protected abstract void onAreaId(String value);

    /**
     * Called only for characteristics whose uuid and type are both non-blank; parent is null for a
     * top-level characteristic.
     */
    protected abstract void onCharacteristic(String uuid, String type, String profileId, String target, String parent);

    protected abstract void onParm(String ownerUUID, String parmName, String parmValue, String parmType);

    public AbstractProfileParser(String xml) {
        this.xml = xml;
    }


    /**
     * Entry point to start parsing the WAP
     *
     * @throws SAXException
     */
    public void parse() throws SAXException {
        Objects.requireNonNull(xml, "The class xml message is null.");
        // Xml.parse drives the callbacks below on the calling thread; the SAXNotSupportedException
        // thrown for an InvalidCustomPayload element propagates out of parse.
        Xml.parse(xml, this);
    }

    public void startElement(String uri, String localName,
                             String qName, Attributes attr) throws SAXException {
        super.startElement(uri, localName, qName, attr);
        if (localName.equalsIgnoreCase("wap-provisioningdoc")) {
            String profileId = attr.getValue("id");
            // Stored so that every later characteristic is reported with this document id.
            this.profileId = profileId;
            inProvisioningDoc = true;
            onProvisioningDoc(profileId, attr.getValue("name"), attr.getValue("allowRemoval"),
                    attr.getValue("removalPassword"), attr.getValue("allowPersist"));

        } else if (localName.equalsIgnoreCase("characteristic") && inProvisioningDoc) {
            String charUUID = attr.getValue("uuid");
            // Peeked before the push, so the parent is the previous top, or null when no
            // characteristic is open.
            String parentUUID = elementStack.peek();
            // Pushed even when the uuid is null or blank, so the pop at the matching end tag stays
            // balanced.
            elementStack.push(charUUID);

            String charType = attr.getValue("type");
            if (charUUID != null && charUUID.trim().length() != 0 && charType != null && charType.trim().length() != 0) {
                onCharacteristic(charUUID, charType, profileId, attr.getValue("target"), parentUUID);
            }

        } else if (localName.equalsIgnoreCase("bundle_array")) {
            bundleArrayDepth++;
            // Bundle tags are copied into the body so the buffered parm keeps its nested
            // structure.
            text += "<" + localName + ">";

        } else if (localName.equalsIgnoreCase("bundle")) {
            bundleDepth++;
            text += "<" + localName + ">";

        } else if (localName.equalsIgnoreCase("parm") && (!elementStack.isEmpty() && bundleDepth == 0 && bundleArrayDepth == 0)) {

            // Reached only with a characteristic open and outside any bundle, so elementStack.peek
            // gives a real owner.
            String value = attr.getValue("value");
            String name = attr.getValue("name");
            String type = attr.getValue("type");

            // For example, <parm name="a" value="1"/> calls onParm(owner, "a", "1", type)
            // immediately, while <parm name="a">x</parm> buffers "x" and reports it at the end
            // tag.
            if (value != null) {
                onParm(elementStack.peek(), name, value, type);
            } else {
                inParm = true;
                text = "";
                parmName = name;
                parmType = type;
            }
        } else if (localName.equalsIgnoreCase("areaIds") && inProvisioningDoc) {
            inAreaIds = true;
        } else if (localName.equalsIgnoreCase("uuid") && inAreaIds) {
            String id = attr.getValue("value");
            onAreaId(id);
        } else if (localName.equalsIgnoreCase("InvalidCustomPayload")) {
            AppLogger.verboseWithTag("AbstractProfileParser", "Received an invalid custom paylaod. Throwing SAXNotSupported exception.");
            throw new SAXNotSupportedException("Received an invalid custom payload.");
        } else if (inParm) {
            // Any other element inside a buffered parm is copied as a start tag with HTML-encoded
            // attribute values, so k="a&b" becomes k="a&amp;b".
            childDepth++;

            int length = attr.getLength();
            if (length == 0) {
                text += "<" + localName + ">";

            } else {
                text += "<" + localName;
                for (int i = 0; i < length; i++) {
                    text += " " + attr.getLocalName(i) + "=\"" + TextUtils.htmlEncode(attr.getValue(i)) + "\"";
                }
                text += ">";
            }
        }
    }

    public void endElement(String uri, String localName, String qName) {

        // Outside bundles a parm end tag closes the parameter; if it had a value attribute inParm
        // is already false and nothing more is reported.
        if (localName.equalsIgnoreCase("parm") && bundleDepth == 0 && bundleArrayDepth == 0) {
            if (inParm) {
                String ownerUUID = elementStack.peek();
                // The owner is whichever characteristic is on top of the stack when the parm
                // closes.
                onParm(ownerUUID, parmName, text, parmType);
            }

            inParm = false;
        } else if (localName.equalsIgnoreCase("bundle_array")) {
            bundleArrayDepth--;
            text += "</" + localName + ">";

        } else if (localName.equalsIgnoreCase("bundle")) {
            bundleDepth--;
            text += "</" + localName + ">";

        } else if (inParm) {
            childDepth--;
            text += "</" + localName + ">";

        } else if (bundleArrayDepth == 0 && bundleDepth == 0) {

            // Only structural end tags outside any bundle reach this branch.
            if (localName.equalsIgnoreCase("wap-provisioningdoc")) {
                inProvisioningDoc = false;
            } else if (inProvisioningDoc) {
                if (localName.equalsIgnoreCase("characteristic")) {
                    // Removes the uuid pushed at the matching start tag, making its parent the
                    // owner again.
                    elementStack.pop();
                } else if (localName.equalsIgnoreCase("areaIds")) {
                    inAreaIds = false;
                }

            }
        }

    }

    public void characters(char ch[], int start, int length) {
        if (inParm) {
            // Text directly in a parm body stays raw, so "a&b" stays "a&b"; inside a child or
            // bundle the same text becomes "a&amp;b".
            String chars = new String(ch, start, length);
            // Text inside child elements is markup, so it is escaped again like attribute values.
            text += childDepth + bundleDepth + bundleArrayDepth > 0 ? TextUtils.htmlEncode(chars) : chars;
        }
    }
}
