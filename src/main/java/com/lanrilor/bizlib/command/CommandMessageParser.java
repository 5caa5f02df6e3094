/*
 * Reads one command from the server's XML reply with SAX. parse hands the stored message to
 * Xml.parse with this object as handler; characters collects text, and endElement files it by
 * element name and then clears the buffer. Callers read commandId, commandType and getTarget only
 * after parse returns.
 */
package com.lanrilor.bizlib.command;

import android.util.Xml;

import com.lanrilor.util.AppLogger;

import java.util.Objects;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to parse the XML response from the command processor
 * to the LanriLor application.
 */
public class CommandMessageParser extends DefaultHandler
{
	public String commandId;
	public CommandType commandType = null;
	private int target = 0;

	private final String xmlMessage;
	private final StringBuilder textBuffer = new StringBuilder();

	public CommandMessageParser( String xmlMessage)
	{
		this.xmlMessage = xmlMessage;
	}

	private void setCommandId(String id)
	{
		this.commandId = id.trim();
	}

	/**
	 * A target that is not an integer is logged and ignored, so target keeps its earlier value, 0
	 * if none was set.
	 */
	private void setTarget(String target)
	{
		try
		{
			this.target = Integer.parseInt(target.trim());				
		}
		catch (NumberFormatException e)
		{
			AppLogger.errorWithTag("CommandMessageParser", "Target sent in command is not a valid value!");
		}		
	}

	/**
	 * Unlike the target, a non-numeric type throws NumberFormatException out of parse; a numeric
	 * but unlisted code, e.g. 5, becomes UNKNOWN.
	 */
	private void setCommandType(String type)
	{
		this.commandType = CommandType.fromCode(Integer.parseInt(type.trim()));
	}
	
	public int getTarget()
	{
		return this.target;		
	}
	
	public void parse() throws SAXException
	{
		Objects.requireNonNull(xmlMessage,"The class xml message is null.");
		Xml.parse(xmlMessage, this);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("id"))
		{
			setCommandId(textBuffer.toString());
		}
		else if (localName.equalsIgnoreCase("type"))
		{
			// only the first command type in the message is kept
			if(commandType==null)
				setCommandType(textBuffer.toString());
		}
		else if (localName.equalsIgnoreCase("target"))
		{
			setTarget(textBuffer.toString());
		}
		
		// Text is cleared only at end tags, so whitespace before a start tag lands in the next
		// element's text; the setters trim it away.
		textBuffer.setLength(0);
		textBuffer.trimToSize();
	}
}
