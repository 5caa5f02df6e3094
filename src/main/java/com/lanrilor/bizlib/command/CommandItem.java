/*
 * Holds one command read from the server: its type, the raw response and a priority that this
 * constructor always sets to LOW. The Gson names on the fields fix the JSON keys of the stored
 * pending list. equals and hashCode use only type and response, so duplicates are caught whatever
 * their priority.
 */
package com.lanrilor.bizlib.command;

import com.google.gson.annotations.SerializedName;

public class CommandItem
{
	@SerializedName("command_type")
	public CommandType type;

	@SerializedName("command_priority")
	private CommandPriority priority;
	
	@SerializedName("command_response")
	public String response;

	public CommandItem(CommandType type, int target, String response)
	{
		priority = CommandPriority.LOW;
		this.type = type;
		this.response = response;
		init();
	}

	public CommandPriority getPriority()
	{
		return priority;
	}

	/**
	 * Hook for subclasses, called at the end of the constructor.
	 */
	protected void init()
	{

	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;

		if ((obj == null) || (obj.getClass() != getClass()))
		{
			return false;
		}

		CommandItem comparator = (CommandItem)obj;

		if(type != comparator.type)
			return false;

		return response.equals(comparator.response);
	}
	
	@Override
	public int hashCode()
	{
		return (31 * type.hashCode()) + response.hashCode();		
	}
}
