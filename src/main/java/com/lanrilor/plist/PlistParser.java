package com.lanrilor.plist;

import android.util.Base64;

import com.lanrilor.core.ByteHolder;
import com.lanrilor.util.AppLogger;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A {@link DefaultHandler} implementation that helps to parse an XML
 * representation of a dictionary. To use this class call the
 * {@link android.util.Xml} APIs for parsing as shown below.
 *
 * <pre>
 *     PlistParser parser = new PlistParser();
 *     Xml.parse(xml, parser);
 * </pre>
 * <p>
 * The parser of the {@link android.util.Xml} class parses the xml and calls
 * the methods defined in this class. These APIs should rarely be called
 * directly.
 * </p>
 */
class PlistParser extends DefaultHandler {
    /**
     * The dict currently being filled; null until the first dict start tag.
     */
    private PlistDict root;
    /**
     * Holds the enclosing dicts of root while a nested dict is being parsed.
     */
    private Stack<PlistDict> stack;
    /**
     * Holds, for each dict on the stack, the key its nested dict is stored under.
     */
    private Stack<String> keyStack;

    /**
     * The last key read; every value element is stored under it, so a value with no key before it
     * is stored under the previous key or null.
     */
    private String currentKey;
    private String currentText;

    private final StringBuilder textBuffer;

    /**
     * Creates a new instance of the parser.
     */
    public PlistParser() {
        stack = new Stack<PlistDict>();
        keyStack = new Stack<String>();
        currentKey = null;
        currentText = null;
        textBuffer = new StringBuilder();
    }

    /**
     * Gets the root node of the parsed XML
     */
    public PlistDict getRoot() {
        return this.root;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // SAX may deliver one element's text in several chunks, so chunks are gathered until the
        // element ends.
        textBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // An element with no text, such as an empty string element, gives an empty string.
        currentText = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());

        if (localName.equalsIgnoreCase("key")) {
            currentKey = currentText;
        } else if (localName.equalsIgnoreCase("string")) {
            root.put(currentKey, currentText);
        } else if (localName.equalsIgnoreCase("data")) {
            byte[] data = null;
            try {
                // On bad Base64 the error is logged and a ByteHolder wrapping null is stored.
                data = Base64.decode(currentText, 0);
            } catch (IllegalArgumentException e) {
                AppLogger.errorThrowable(String.format(
                        "Error while decoding a 'data' tag for key '%s' in the plist.", currentKey), e);
            }

            root.put(currentKey, new ByteHolder(data));
        } else if (localName.equalsIgnoreCase("real")) {
            // Uses a fixed locale's format, so a value like 1.5 parses the same where the default
            // decimal separator is a comma.
            DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
            Number number = format.parse(currentText, new ParsePosition(0));
            root.put(currentKey, number);
        } else if (localName.equalsIgnoreCase("integer")) {
            Number i = null;
            try {
                // Values beyond the int range, such as 3000000000, are kept whole as a Long; text
                // that is no number fails here and null is passed to put.
                long value = Long.parseLong(currentText);
                i = value == (int) value ? Integer.valueOf((int) value) : (Number) value;
            } catch (NumberFormatException e) {
                AppLogger.errorThrowable(String.format(
                        "Error while decoding an 'integer' tag for key '%s' in the plist.", currentKey), e);
            }

            root.put(currentKey, i);
        } else if (localName.equalsIgnoreCase("dict")) {
            // The outermost dict is not popped, so it stays as root for getRoot.
            if (!stack.empty()) {
                PlistDict peek = stack.pop();
                // The finished nested dict is stored in its parent under the key read before the
                // nested dict started.
                peek.put(keyStack.pop(), root);
                root = peek;
            }
        } else if ("plist".equalsIgnoreCase(localName) || "true".equalsIgnoreCase(localName)
                || "false".equalsIgnoreCase(localName)) {
            // the enclosing <plist> element holds no value, and booleans were stored at their start tag
        } else {
            // Any other element, such as date, is stored as its text string.
            root.put(currentKey, currentText);
        }
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Text before a start tag, such as indentation, belongs to no value.
        textBuffer.delete(0, textBuffer.length());
        if (localName.equalsIgnoreCase("dict")) {
            // The first dict becomes root; later dict starts push the parent and begin a new
            // child.
            if (this.root == null)
                root = new PlistDict();
            else {
                stack.push(root);
                keyStack.push(currentKey);
                PlistDict node = new PlistDict();
                root = node;
            }
        } else if (localName.equalsIgnoreCase("true")) {
            // Booleans are handled at start tag because true and false elements carry no text.
            root.put(currentKey, Boolean.TRUE);
        } else if (localName.equalsIgnoreCase("false")) {
            root.put(currentKey, Boolean.FALSE);
        }
    }

}
