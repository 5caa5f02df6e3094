/*
 * Extracts status, description, user id and authentication certificate text from an XML reply
 * through SAX callbacks that act as a small state machine. startElement picks the current TAG from
 * the element name, ignoring case. characters stores text in the field for that TAG, and
 * endElement resets it to PARENT. parse runs the stored string through the platform parser,
 * rethrowing fatal errors and ignoring warnings.
 */
package com.lanrilor.gateway.cert;

import android.util.Xml;

import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ClientCertResponseParser extends DefaultHandler
{
    public enum TAG
    {
        STATUS, DESC, CERT, USERID, PARENT
    }

    private final String xml;

    private String status, description, userId, authCert;
    /**
     * Current target for incoming text, and PARENT means text is discarded.
     */
    private TAG tag = TAG.PARENT;


    @Override
    public String toString()
    {
        return "ClientCertResponseParser [mAuthCert=" + this.authCert + ", mStatus=" + this.status + ", mDescription=" + this.description + ", mUserId=" + this.userId + ", mTag=" + this.tag + "]";
    }

    public ClientCertResponseParser(String xml)
    {
        this.xml = xml;
    }

    public void parse() throws SAXException
    {
        // A null string fails here with a NullPointerException before the parser is reached.
        Objects.requireNonNull(this.xml, "The class xml message is null.");
        Xml.parse(this.xml, this);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        switch (this.tag)
        {
            case CERT:
                // Certificate text is appended because SAX may deliver one element's text in
                // several chunks. The first chunk starts from an empty string rather than "null".
                this.authCert = (this.authCert == null ? "" : this.authCert)+ new String(ch, start, length);
                break;
            case DESC:
                this.description = new String(ch, start, length);
                break;
            case STATUS:
                this.status = new String(ch, start, length);
                break;
            case USERID:
                this.userId = new String(ch, start, length);
                break;
            default:
                break;
        }
    }

    @Override
    public void endDocument()
    {
    }

    @Override
    public void endElement(String uri, String localName, String name)
    {
        // Resets on every closing tag, so whitespace between elements is not stored in a field.
        this.tag = TAG.PARENT;
    }

    @Override
    public void endPrefixMapping(String prefix)
    {
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException
    {
        // Rethrowing makes parse throw the SAXException, which ClientCertRequestMessage treats as
        // a failed reply.
        throw exception;
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
    }

    @Override
    public void startDocument()
    {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if (localName.equalsIgnoreCase("AWAuthenticationCertificate"))
        {
            this.tag = TAG.CERT;
        }
        else if (localName.equalsIgnoreCase("UserId"))
        {
            this.tag = TAG.USERID;
        }
        else if (localName.equalsIgnoreCase("Status"))
        {
            this.tag = TAG.STATUS;
        }
        else
        {
            // Elements not named here leave the current tag unchanged.
            if (!localName.equalsIgnoreCase("Description"))
            {
                return;
            }
            this.tag = TAG.DESC;
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
    {
    }

    @Override
    public void warning(SAXParseException exception)
    {
    }
}
