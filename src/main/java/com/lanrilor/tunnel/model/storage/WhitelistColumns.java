package com.lanrilor.tunnel.model.storage;

/**
 * Columns for AppsWhitelist table
 */
public final class WhitelistColumns
{
	/**
	 * Order must match the AppsWhitelist schema in TunnelDbHelper.
	 */
	public static final String[] COLUMNS = new String[] { "_id", "TunnelUuid", "JsonWhitelist" };
}
