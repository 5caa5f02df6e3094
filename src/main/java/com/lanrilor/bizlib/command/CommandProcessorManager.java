package com.lanrilor.bizlib.command;

import org.xml.sax.SAXException;

/**
 * This interface defines the methods that are from the functionality of processing commands on the
 * device. 
 */
@Deprecated
public abstract class CommandProcessorManager
{
	/**
	 * Starts AWCM Remote Control.
	 */
	public abstract void startRemoteControlAWCM(String sessionId);	

	/**
	 * Executes the specified command on the device.
	 * @param type the command type
	 * @param response The payload that came with the command.
	 * @return The status of the command execution. 
	 * @throws SAXException A parsing exception.
	 */
	public abstract CommandStatusType execute(CommandType type, String response) throws SAXException;
}
