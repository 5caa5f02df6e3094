package com.lanrilor.bizlib.command;

/**
 * The simple default command factory, which merely creates command items of the input type.
 */
public class DefaultCommandFactory implements CommandFactory {

	/**
	 * The target is passed on but CommandItem does not keep it.
	 */
	@Override
	public CommandItem createCommand(CommandType type, int target, String response)
	{
		return new CommandItem(type,target,response);
	}

}
