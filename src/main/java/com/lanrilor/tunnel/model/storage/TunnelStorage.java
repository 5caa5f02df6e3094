/*
 * Stores JSON tunnel profiles and JSON app allowlists in the encrypted database and returns them
 * as maps keyed by tunnel id. The database password is a random ten-character string kept in the
 * app's shared preferences. The constructor creates it if absent, and every open reads it again,
 * so the new key set by compact applies to the next open. Each public operation takes one
 * reentrant lock, opens a fresh handle through the helper and closes it in finally. A failed open
 * becomes a STORAGE_CORRUPTED StorageException, and clearAll answers such a failure by deleting
 * the file and restarting with a new key.
 */
package com.lanrilor.tunnel.model.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.lanrilor.tunnel.client.Application;
import com.lanrilor.tunnel.client.StateStore;
import com.lanrilor.tunnel.model.IStorage;
import com.lanrilor.tunnel.sdk.BaseSdkApplication;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Secure storage DB class.  Manages DB access for data model. This class holds blobs of tunnel configuration.
 */
public class TunnelStorage implements IStorage
{
	private static final String TAG = "b";

	/** Instance variables**/
	private TunnelDbHelper dbHelper;
	/**
	 * Guards the helper reference, the database handles and password reads and writes; being
	 * reentrant, it lets a thread that already holds it call compact, loadPassword or
	 * storePassword without deadlocking.
	 */
	private ReentrantLock lock = new ReentrantLock();

	public TunnelStorage(Context context, String dbFileName)
	{
		// The password must exist before any open, since every open passes it to the helper; an
		// existing stored key is kept so an existing file stays readable.
		ensurePassword();
		dbHelper = new TunnelDbHelper(context, dbFileName, new TunnelDbHelper.DbMigrationHook());
	}

	/****** IStorage interface implementation ******/
	@Override
	public void compact()
	{
		try
		{
			lock.lock();
			VpnLogger.debug("SSCDB: Regenerating DB");
			Context context = BaseSdkApplication.getAppContext();
			String databaseName = StateStore.getInstance().getDatabaseName();
			// The file must go first: it was encrypted with the old key, so only after deleting it
			// can the new helper create empty tables under the new key on its next open; all
			// stored profiles and allowlists are lost.
			context.deleteDatabase(databaseName);
			// commit in storePassword is synchronous, so the new key is persisted before the new
			// helper can open with it.
			storePassword(generateRandomKey());
			dbHelper = new TunnelDbHelper(context, databaseName, new TunnelDbHelper.DbMigrationHook());
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void clearAll()
	{
		try
		{
			lock.lock();
			VpnLogger.debug("SSCDB: Checking storage integrity");
			// Opening with the stored password is the integrity check; a wrong key or damaged file
			// throws, and the handle is used only as this test.
			dbHelper.getReadableDatabase( loadPassword() );
		}
		catch (Exception ex)
		{
			VpnLogger.errorWithException("Failed to get DB while checking integrity: " + ex, ex);
			// compact takes the lock again on this thread, which the reentrant lock allows, and
			// releases its own hold, so the count still balances at the outer unlock.
			compact();
		}
		finally
		{
			lock.unlock();
		}
	}


	/*
	Stores the app allowlist JSON for a tunnel profile, updating the row if it already exists.
	Returns true if the row was written, else false.
	Can throw a StorageException with error codes
	 */
	@Override
	public boolean put( String profileId, String profileJson ) throws StorageException
	{
		// Both arguments are validated before the lock is taken, so a rejected call touches
		// neither the lock nor the database.
		GeneralUtil.checkValid( GeneralUtil.isNonEmpty( profileId ) );
		GeneralUtil.checkValid( GeneralUtil.isNonEmpty( profileJson ) );

		VpnLogger.debug( TAG + ": updateTunnelProfile: Uuid: " + profileId + ", Allowlist: " + profileJson );

		SQLiteDatabase database = null;
		long rowId = 0;
		try
		{
			lock.lock();
			database = openWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put( "TunnelUuid", profileId );
			contentValues.put( "JsonWhitelist", profileJson );
			// rowExists runs under the lock already held here and opens its own writable handle
			// through the helper.
			boolean exists = rowExists( "AppsWhitelist", profileId );
			// update returns the number of changed rows and insert returns the new row id or -1 on
			// failure, so both share rowId; the UNIQUE TunnelUuid column keeps at most one row per
			// id.
			if( exists )
			{
				//if present, update
				rowId = database.update("AppsWhitelist", contentValues, "TunnelUuid=?", new String[] { profileId });
			}
			else
			{
				rowId = database.insert( "AppsWhitelist", null, contentValues );
			}
		}
		finally
		{
			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		// For example, a failed insert gives -1 and false, while an update of one row gives 1 and
		// true; an update result of 0 also counts as true.
		boolean success = (rowId >= 0);
		return success;
	}

	@Override
	public boolean update( String profileId, String profileJson ) throws StorageException
	{
		GeneralUtil.checkValid( GeneralUtil.isNonEmpty( profileId ) );
		GeneralUtil.checkValid( GeneralUtil.isNonEmpty( profileJson ) );

		// Full profile JSON is logged only when profile logging is enabled application-wide.
		if( !Application.isProfileLoggingDisabled() )
			VpnLogger.debug( TAG + ": updateTunnelProfile: Uuid: " + profileId + ", Profile: " + profileJson );

		SQLiteDatabase database = null;
		long rowId = 0;
		try
		{
			lock.lock();
			database = openWritableDatabase();

			ContentValues contentValues = new ContentValues();
			contentValues.put( "TunnelUuid", profileId );
			contentValues.put( "JsonProfile", profileJson );
			// Same upsert as put, but it writes to TunnelProfiles and its JsonProfile column.
			boolean exists = rowExists( "TunnelProfiles", profileId );
			if( exists )
			{
				//if present, update
				rowId = database.update( "TunnelProfiles", contentValues, "TunnelUuid=?", new String[] { profileId } );
			}
			else
			{
				rowId = database.insert( "TunnelProfiles", null, contentValues );
			}
		}
		finally
		{
			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		boolean success = (rowId >= 0);
		return success;
	}

	@Override
	public Map<String, String> fetch(String profileId) throws StorageException
	{
		Map<String, String> profileIdToProfiles = new HashMap<>();

		VpnLogger.debug(TAG + ": getTunnelProfileAppAllowlist, Uuid: " + profileId);
		String whereClause = null;
		String[] whereArgs = null;

		// A null or empty id leaves the where clause null, so the query returns every allowlist
		// row; for example, three stored tunnels give a map of three entries.
		if (GeneralUtil.isNonEmpty(profileId))
		{
			whereClause = "TunnelUuid = ? ";
			whereArgs = new String[] { profileId };
		}

		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			lock.lock();
			database = openReadableDatabase();

			cursor = database.query("AppsWhitelist", WhitelistColumns.COLUMNS, whereClause, whereArgs, null, null, null);

			// Returning here still runs finally, so the cursor, handle and lock are released and
			// the caller gets an empty map.
			if (cursor == null || cursor.getCount() < 1)
				return profileIdToProfiles;

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String id = cursor.getString(cursor.getColumnIndex("TunnelUuid"));
				String appWhitelist = cursor.getString(cursor.getColumnIndex("JsonWhitelist"));
				VpnLogger.debug(TAG + ": ProfileId: " + id + ", Allowlist: " + appWhitelist);
				profileIdToProfiles.put(id, appWhitelist);
				cursor.moveToNext();
			}
		}
		finally
		{
			if( null != cursor )
			{
				cursor.close();
			}

			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		return profileIdToProfiles;
	}

	@Override
	public Map<String, String> load(String profileId) throws StorageException
	{
		Map<String, String> profileIdToProfiles = new HashMap<>();

		VpnLogger.debug(TAG + ": getTunnelProfile: Uuid: " + profileId);
		String whereClause = null;
		String[] whereArgs = null;

		// Same selection rule as fetch: with no id, every stored profile is returned.
		if (GeneralUtil.isNonEmpty(profileId))
		{
			whereClause = "TunnelUuid = ? ";
			whereArgs = new String[] { profileId };
		}

		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			lock.lock();
			database = openReadableDatabase();

			cursor = database.query("TunnelProfiles", ProfileColumns.COLUMNS, whereClause, whereArgs, null, null, null);

			if (cursor == null || cursor.getCount() < 1)
				return profileIdToProfiles;

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				String id = cursor.getString(cursor.getColumnIndex("TunnelUuid"));
				String profile = cursor.getString(cursor.getColumnIndex("JsonProfile"));

				if (!Application.isProfileLoggingDisabled())
					VpnLogger.debug(TAG + ": ProfileId: " + id + ", Profile: " + profile);

				profileIdToProfiles.put(id, profile);
				cursor.moveToNext();
			}
		}
		finally
		{
			if( null != cursor )
			{
				cursor.close();
			}

			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		return profileIdToProfiles;
	}


	@Override
	public int getVersion(String profileId) throws StorageException
	{
		// Deletes the allowlist row for the id, or all allowlist rows when the id is null or
		// empty, and returns the number removed.
		return removeTunnelProfileAppsAllowlist(profileId);
	}

	@Override
	public int getSize(String profileId) throws StorageException
	{
		// Deletes from TunnelProfiles by the same rule and returns the number of rows removed.
		return removeTunnelProfile(profileId);
	}




	/* Private methods  */
	private boolean rowExists(String tableName, String profileId) throws StorageException
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			String selectString = "TunnelUuid=?";

			String[] args = { profileId };

			// Called from put and update, which already hold the lock, so no locking happens here.
			database = openWritableDatabase();
			cursor = database.query(tableName, null, selectString, args, null, null, null, null);
			if( cursor == null )
				return false;
			// Because TunnelUuid is UNIQUE, the count is 0 or 1, and any positive count means the
			// row exists.
			if( cursor.getCount() <= 0 )
				return false;
		}
		finally
		{
			if( null != cursor )
			{
				cursor.close();
			}
		}
		return true;
	}

	private String generateRandomKey()
	{
		// Builds a 62-symbol alphabet: indices 0-9 hold the digits, 10-35 lowercase letters (10 is
		// 'a', 35 is 'z') and 36-61 uppercase letters.
		char[] alphanum = new char[62];
		for( int idx = 0; idx < 10; ++idx )
			alphanum[idx] = (char) ('0' + idx);

		for( int idx = 10; idx < 36; ++idx )
			alphanum[idx] = (char) ('a' + idx - 10);

		for( int idx = 36; idx < 62; ++idx )
			alphanum[idx] = (char) ('A' + idx - 36);

		SecureRandom random = new SecureRandom();
		final int AUTH_KEY_LENGTH = 10;
		char[] key = new char[AUTH_KEY_LENGTH];
		// Ten symbols drawn uniformly from 62 give 62^10, about 8.4×10^17 possible keys.
		for( int i = 0; i < AUTH_KEY_LENGTH; ++i )
		{
			key[i] = alphanum[random.nextInt(alphanum.length)];
		}

		return new String(key);
	}

	/** Getter of a readable database {@code SQLiteDatabase} **/
	private SQLiteDatabase openReadableDatabase() throws StorageException
	{
		try
		{
			String password = loadPassword();

			// A missing password is only logged; the open is still attempted, and any failure is
			// rethrown as STORAGE_CORRUPTED.
			if ( password == null || password.isEmpty() )
				VpnLogger.error("SSCDB: Storage pwd is null in get readable");
			return dbHelper.getReadableDatabase( password );
		}
		catch (Exception ex)
		{
			VpnLogger.errorWithException("SSCDB: Failed to get DB: " + ex, ex);
			throw new StorageException(StorageErrorCode.STORAGE_CORRUPTED, "Not able to get readable database");
		}
	}

	/** Getter of a writable database {@code SQLiteDatabase} **/
	private SQLiteDatabase openWritableDatabase() throws StorageException
	{
		try
		{
			String password = loadPassword();
			if ( password == null || password.isEmpty() )
				VpnLogger.error("SSCDB: Storage pwd is null in get writable");
			return dbHelper.getWritableDatabase( loadPassword() );
		}
		catch (Exception ex)
		{
			VpnLogger.errorWithException("Failed to get DB: " + ex, ex);
			throw new StorageException(StorageErrorCode.STORAGE_CORRUPTED, "Not able to get writable database");
		}
	}


	private void ensurePassword()
	{
		//No key present yet, so generate a fresh one.
		if( loadPassword() == null )
		{
			// Generation happens only when the preference holds no value, so an existing key is
			// never overwritten here.
			String newStrKey = generateRandomKey();
			storePassword( newStrKey );
		}
	}
	private String loadPassword()
	{
		SharedPreferences prefs = Application.getPreferences();

		String outStr;
		try
		{
			lock.lock();
			// A missing preference yields null, which ensurePassword treats as no key yet.
			outStr = prefs.getString("AppPrefDbHashCode", null);
		}
		finally
		{
			lock.unlock();
		}

		return outStr;
	}

	private void storePassword( String pwd )
	{
		SharedPreferences prefs = Application.getPreferences();

		try
		{
			lock.lock();
			prefs.edit().putString("AppPrefDbHashCode", pwd ).commit();
		}
		finally
		{
			lock.unlock();
		}
	}


	private int removeTunnelProfile(final String profileId) throws StorageException
	{
		VpnLogger.debug(TAG + ": removeTunnelProfile: " + profileId);
		String whereClause = null;
		String[] whereArgs = null;

		if (GeneralUtil.isNonEmpty(profileId))
		{
			whereClause = "TunnelUuid = ? ";
			whereArgs = new String[] { profileId };
		}

		SQLiteDatabase database = null;
		int rowsAffected = 0;
		try
		{
			lock.lock();
			database = openWritableDatabase();
			// With a null where clause, the delete removes every row in TunnelProfiles.
			rowsAffected = database.delete( "TunnelProfiles", whereClause, whereArgs );
		}
		finally
		{
			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		VpnLogger.debug(TAG + ": removeTunnelProfile: Rows removed: " + rowsAffected);
		return rowsAffected;
	}

	private int removeTunnelProfileAppsAllowlist(final String profileId) throws StorageException
	{
		VpnLogger.debug(TAG + ": removeTunnelProfileAppsAllowlist: " + profileId);
		String whereClause = null;
		String[] whereArgs = null;

		if (GeneralUtil.isNonEmpty(profileId))
		{
			whereClause = "TunnelUuid = ? ";
			whereArgs = new String[] { profileId };
		}

		SQLiteDatabase database = null;
		int rowsAffected = 0;
		try
		{
			lock.lock();
			database = openReadableDatabase();
			// The allowlist delete follows the same rule: with no id, every row in AppsWhitelist
			// is removed.
			rowsAffected = database.delete( "AppsWhitelist", whereClause, whereArgs );
		}
		finally
		{
			if( null != database )
			{
				database.close();
			}
			lock.unlock();
		}

		VpnLogger.debug(TAG + ": removeTunnelProfileAppsAllowlist: Rows removed: " + rowsAffected);
		return rowsAffected;
	}
}
