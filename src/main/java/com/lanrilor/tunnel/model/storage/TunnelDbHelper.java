/*
 * Opens an SQLCipher-encrypted database with two tables keyed by a unique TunnelUuid: one holds a
 * JSON profile per tunnel and the other a JSON allowlist per tunnel. The first open runs both
 * CREATE statements, and upgrades change no schema. A hook passed to the constructor runs after
 * the key is applied and migrates the file's cipher format. It records success in a preference
 * flag so later opens skip that step.
 */
package com.lanrilor.tunnel.model.storage;

import android.content.Context;
import android.database.Cursor;

import com.lanrilor.tunnel.util.PreferenceStore;
import com.lanrilor.tunnel.util.VpnLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/** SQLCipher open helper that creates the tunnel profile and app allowlist tables. **/
public class TunnelDbHelper extends SQLiteOpenHelper
{
	public static class DbMigrationHook implements SQLiteDatabaseHook
	{
		@Override
		public void preKey( SQLiteDatabase database )
		{
			return;
		}

		@Override
		public void postKey( SQLiteDatabase database )
		{
			VpnLogger.debug( "postKey DB migration" );
			String cipherMigrateKey = "SQL_MIGRATION";

			// The flag defaults to false, so a fresh install or a cleared preference store runs
			// the migration on its next open.
			boolean cipherMigrate = PreferenceStore.getInstance().getBoolean( cipherMigrateKey, false );

			if( !cipherMigrate )
			{
				VpnLogger.info( "Migrating DB" );
				String cipherMigrateQuery = "PRAGMA cipher_migrate;";
				// cipher_migrate upgrades a file written in an older SQLCipher format to the
				// current one and returns a single row whose value is 0 on success.
				Cursor cursor = database.rawQuery( cipherMigrateQuery, new String[] {} );

				//Query should return first row as 0 in case of success.
				if( cursor.moveToFirst() && cursor.getInt( 0 ) == 0 )
				{
					VpnLogger.info( "DB Migration Success" );
					PreferenceStore.getInstance().putBoolean( cipherMigrateKey, true );
				}
				else
				{
					VpnLogger.error( "Migration failed" );
				}
			}
			else
			{
				VpnLogger.debug( "DB already migrated" );
			}
		}
	}

	public TunnelDbHelper( Context context, String dbFileName, DbMigrationHook cipherMigrate )
	{
		// A null cursor factory keeps the default cursors; the hook is invoked on every open of
		// the database.
		super( context, dbFileName, null, DATABASE_VERSION, cipherMigrate );
	}

	@Override
	public void onCreate( SQLiteDatabase database )
	{
		VpnLogger.debug( "TunnelSQLiteHelper: onCreate" );
		database.execSQL( TABLE_CREATE_TUNNEL_PROFILE );
		database.execSQL( TABLE_CREATE_TUNNEL_PROFILE_APP_WHITELIST );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// Upgrades change no schema: only a step from version 1 to the current version is logged,
		// and every other version pair does nothing.
		if( oldVersion == 1 && newVersion == DATABASE_VERSION )
		{
			VpnLogger.debug( "TunnelSQLiteHelper: onUpgrade Upgrade to sql version " + DATABASE_VERSION );
		}
	}

	/**
	 * Raising this makes the helper call onUpgrade for files created with a lower version.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String TABLE_CREATE_TUNNEL_PROFILE =
			"CREATE TABLE TunnelProfiles("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "TunnelUuid TEXT UNIQUE NOT NULL, "
					+ "JsonProfile TEXT NOT NULL "
					+ ");";
	private static final String TABLE_CREATE_TUNNEL_PROFILE_APP_WHITELIST =
			"CREATE TABLE AppsWhitelist("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "TunnelUuid TEXT UNIQUE NOT NULL, "
					+ "JsonWhitelist TEXT NOT NULL "
					+ ");";
}
