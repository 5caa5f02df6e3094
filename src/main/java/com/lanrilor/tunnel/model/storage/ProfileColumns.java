package com.lanrilor.tunnel.model.storage;

/**
 * Columns for tunnel profile table
 */
public final class ProfileColumns
{
	/**
	 * Order must match the TunnelProfiles schema in TunnelDbHelper.
	 */
	public static final String[] COLUMNS = new String[] { "_id", "TunnelUuid", "JsonProfile" };
}
