package com.lanrilor.plist;

import android.util.Base64;
import android.util.Xml;

import com.lanrilor.core.ByteHolder;
import com.lanrilor.core.Preconditions;
import com.lanrilor.plist.PlistValue.ValueType2;
import com.lanrilor.util.AppLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A class to represent a plist dictionary. Its entries can be filled from an
 * XML representation with {@link PlistDict#fromXml(String)} or added one by
 * one with {@link #put(String, Object)}.
 * <p>
 * This {@link PlistDict} object can be converted into an XML String
 * representation by using the {@link #toXmlString()} API.
 * </p>
 */
public class PlistDict {

    /**
     * Holds internal representation of the various {@link PlistValue} objects.
     */
    private final Map<String, PlistValue<?>> entries;


    /**
     * Writes one plist key element; the value element for this key must be written right after it.
     */
    private void writeKey(XmlSerializer serializer, String key) throws IllegalArgumentException,
            IllegalStateException, IOException {
        serializer.startTag("", "key");
        serializer.text(key);
        serializer.endTag("", "key");
    }

    /**
     * Throws PlistException for an absent key, so get never hands back null for a key that was
     * never put.
     */
    private void requireKey(String key) throws PlistException {
        if (!entries.containsKey(key))
            throw new PlistException("Key does not exist");
    }

    /**
     * Creates a instance of the PlistDictionary.
     */
    public PlistDict() {
        // A HashMap keeps no order, so writeXml emits keys in no fixed or insertion order.
        this.entries = new HashMap<String, PlistValue<?>>();
    }

    /**
     * Parses a well-formed XML string and replaces the entries of this
     * {@link PlistDict} with the parsed ones.
     *
     * @param xml A string representation of the dictionary.
     * @throws SAXException
     */
    public void fromXml(String xml) throws SAXException {
        // A fresh parser each call, since the parser keeps its root and key state between
        // callbacks.
        PlistParser parser = new PlistParser();
        Xml.parse(xml, parser);
        // Entries are cleared only after a successful parse; a SAXException from Xml.parse leaves
        // the existing entries unchanged.
        entries.clear();
        // Only the outermost dict's entries are copied; nested dicts come along as values inside
        // it.
        entries.putAll(parser.getRoot().entries);
    }

    /**
     * Gets an object cast as T from the dictionary.
     *
     * @param key The name of the key in the dictionary.
     * @return An object cast as T from the dictionary.
     * @throws PlistException
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) throws PlistException {
        Preconditions.requireNonEmpty(key);
        requireKey(key);

        try {
            // The unchecked cast to T is erased at compile time, so a type mismatch usually fails
            // with ClassCastException at the caller's assignment, not inside this catch.
            return (T) entries.get(key).value;
        } catch (ClassCastException e) {
            throw new PlistException("Object for key could not be cast.");
        }
    }

    /**
     * Puts a new object into the dictionary.
     *
     * @param key The name of the key in the dictionary.
     * @param value The <T> object to store in the dictionary.
     */
    public <T> void put(String key, T value) {
        Preconditions.requireNonEmpty(key);
        // A duplicate key replaces the earlier value; a null value fails the precondition in
        // PlistValue.
        this.entries.put(key, new PlistValue<T>(value));
    }

    /**
     * A string representation of the <dict> tag in the XML *.plist.
     *
     * @return The XML representation of the <dict> entry in the XML *.plist
     *         value.
     */
    public String toXmlString() {
        // Each call builds its own serializer; nested dicts are written through it by writeXml.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();
        try {
            serializer.setOutput(stringWriter);
            writeXml(serializer);
            serializer.flush();
        } catch (IllegalArgumentException | IllegalStateException
                | IOException e) {
            // Serialization errors are logged, not thrown; the result may then be partial or empty
            // XML.
            AppLogger.errorThrowable("Error in serializing to XML.", e);
        }

        return stringWriter.toString();
    }

    /**
     * Writes the XML representation of the <dict></dict> tag in the *.plist
     * into an XmlSerializer.
     *
     * @param serializer The serializer that we shall use to write out to.
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    public void writeXml(XmlSerializer serializer)
            throws IllegalArgumentException, IllegalStateException,
            IOException {
        // Tags use an empty namespace, so output is plain element names such as dict and key.
        Preconditions.requireNonNull(serializer);
        serializer.startTag("", "dict");
        for (Map.Entry<String, PlistValue<?>> entrySet : entries.entrySet()) {

            ValueType2 type = entrySet.getValue().getValueType();
            // Values of unsupported types are skipped along with their key, so every written key
            // has a value after it.
            if (type == null || type == ValueType2.UNKNOWN)
                continue;

            this.writeKey(serializer, entrySet.getKey());
            switch (entrySet.getValue().getValueType()) {
                case DICT:
                    // If we have a <dict> element within, then don't start any
                    // additional tags.
                    PlistDict dict = (PlistDict) entrySet.getValue().value;
                    // The nested dict is written through the same serializer, so its markup comes
                    // out as child elements.
                    dict.writeXml(serializer);
                    break;

                case STRING:
                    serializer.startTag("", "string");
                    serializer.text((String) entrySet.getValue().value);
                    serializer.endTag("", "string");
                    break;

                case BOOLEAN:
                    Boolean value = (Boolean) entrySet.getValue().value;
                    // Plist booleans are empty elements whose tag name is the value, such as an
                    // empty true element.
                    String tag = value ? "true" : "false";
                    serializer.startTag("", tag);
                    serializer.endTag("", tag);
                    break;

                case INTEGER:
                    serializer.startTag("", "integer");
                    // Only INTEGER values reach here, and typeOf assigns INTEGER to Integer
                    // objects only, so the cast holds for put values.
                    serializer.text(String.valueOf((Integer) entrySet.getValue().value));
                    serializer.endTag("", "integer");
                    break;

                case REAL:
                    serializer.startTag("", "real");
                    // Any Number other than Integer is REAL, so a Long or Double is written in its
                    // Java toString form, e.g. 2.5 or 10.
                    serializer.text(String.valueOf((Number) entrySet.getValue().value));
                    serializer.endTag("", "real");
                    break;

                case DATA:
                    serializer.startTag("", "data");
                    ByteHolder byteHolder = (ByteHolder) entrySet.getValue().value;
                    byte[] bytes = byteHolder.getBytes();
                    // NO_WRAP keeps the Base64 on one line, with no line breaks inside the data
                    // element.
                    serializer.text(Base64.encodeToString(bytes, Base64.NO_WRAP));
                    serializer.endTag("", "data");
                    break;

                default:
                    break;
            }
        }

        // The flush here means callers that pass their own serializer get all output written
        // without flushing themselves.
        serializer.endTag("", "dict");
        serializer.flush();
    }

}
