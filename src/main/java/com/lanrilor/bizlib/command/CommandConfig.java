package com.lanrilor.bizlib.command;

import com.lanrilor.bizlib.command.handler.DelegatingCommandHandler;

/**
 * Represents all of the attributes necessary to process commands sent from an LanriLor server.
 */
public interface CommandConfig
{
	/**
	 * Returns the requestor sent with each command request.
	 */
	String getRequestor();
	
	/**
	 * Returns the command factory for creating LanriLor command instances.
	 */
	CommandFactory getCommandFactory();
	
	/**
	 * Returns the main handler used to process the returned LanriLor commands.
	 */
	DelegatingCommandHandler getCommandHandler();
	
	/**
	 * Returns the runnable used to send the command request to the LanriLor server.
	 */
	CommandSendThread getSendThread();
}
