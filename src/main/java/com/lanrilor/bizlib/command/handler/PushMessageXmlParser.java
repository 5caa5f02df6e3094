/*
 * SAX handler that pulls the value attribute of a message element out of a push XML string; call
 * parse first, then read the result with getMessage.
 */
package com.lanrilor.bizlib.command.handler;

import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PushMessageXmlParser extends DefaultHandler {
    private final String xml;
    private String message;

    public PushMessageXmlParser(String xml) {
        this.xml = xml;
    }

    public String getMessage() {
        return message;
    }

    public void parse() throws SAXException, NullPointerException {
        // A null xml is rejected with NullPointerException before any parsing starts.
        if (xml == null) {
            throw new NullPointerException("The class xml is null.");
        } else {
            Xml.parse(xml, this);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr)
            throws SAXException {
        super.startElement(uri, localName, qName, attr);

        if (localName.equalsIgnoreCase("appId")) {
            attr.getValue("value");
        }
        // Element names match case-insensitively; if several message elements appear the last
        // one's value wins, and with none getMessage returns null.
        if (localName.equalsIgnoreCase("message")) {
            message = attr.getValue("value");
        }
    }
}
