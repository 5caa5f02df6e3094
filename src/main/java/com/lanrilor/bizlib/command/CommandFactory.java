package com.lanrilor.bizlib.command;

/**
 * Used to create an instance of a command based on its type.
 */
public interface CommandFactory
{
	/**
	 * Returns the command item based on the given command type.
	 * @param type Represents the "type" of command (see {@linkplain CommandType}).
	 * @param target the target sent with the command
	 * @param response the raw command response
	 * @return the newly created command item.
	 */
	CommandItem createCommand(CommandType type, int target, String response);
}
