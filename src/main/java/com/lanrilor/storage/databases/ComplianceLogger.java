/*
 * Opens the app's SQLCipher-encrypted database through IcuDatabaseOpener, using a raw key that
 * getDatabase fetches from SqlCipherKeyManager on its first successful pass and then caches.
 * getDatabase returns null instead of creating anything when the database file is missing while
 * the Koin-provided SynchronizedFlag is active. If opening with the full key throws, it retries
 * once with the key cut at its first null character and records that fallback in preferences.
 * close and getDatabase both act on one static helper.
 */
package com.lanrilor.storage.databases;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.crypto.util.SecureWiper;
import com.lanrilor.sdk.context.SDKContext;
import com.lanrilor.sdk.context.SDKContextException;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.SynchronizedFlag;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.storage.SdkDatabaseHelper;
import com.lanrilor.util.AppLogger;
import com.lanrilor.util.ArrayUtils;
import com.lanrilor.util.CharsetConverter;
import com.lanrilor.util.ReportAdapterUtils;

import app.db.IcuDatabaseOpener;

import org.koin.java.KoinJavaComponent;

import net.sqlcipher.database.SQLiteDatabase;

public class ComplianceLogger extends SQLiteDatabaseWrapper
{

    /**
     * Static, so each new instance replaces the helper that close and getDatabase use in every
     * existing instance.
     */
    private static SdkDatabaseHelper databaseHelper;
	/**
	 * Cached key for this instance; the key manager is consulted again only while
	 * CharsetConverter.isAllNull reports it unset.
	 */
	private char[] password;
	private Context context;
	private SharedPreferences preferences;

	public ComplianceLogger(Context context)
	{
		this.context = context;
		databaseHelper = new SdkDatabaseHelper(context, new SdkDatabaseHelper.CipherHook());
		// Used only to record that the trimmed key opened the database.
		preferences = context.getSharedPreferences("awsdk_preferences", 0);
	}

	@Override
	public void close()
	{
		try
		{
			databaseHelper.close();
		}
		catch (Exception e)
		{
			AppLogger.warnWithTagAndThrowable("SecureDB", "closing the database: ", e);
		}
	}

	@Override
	protected SQLiteDatabase getDatabase()
	{
	    if (CharsetConverter.isAllNull(password)) {
		    synchronized (ComplianceLogger.class) {
			    // Checked again under the class lock so that two threads racing past the first
			    // check do not both create a key.
			    if (CharsetConverter.isAllNull(password)) {

                    // With no database file and the flag active, no key is created and null is
                    // returned, so callers must handle a null database.
                    if(!IcuDatabaseOpener.databaseExists(context) && KoinJavaComponent.get(SynchronizedFlag.class).isActive()) {
                        ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SECURE_PREF_DB_UNAVAILABLE, "DB file not available and un enrollment in progress, so skip creating key");
                        AppLogger.errorWithTag("SecureDB", "DB file not available and un enrollment in progress, so skip creating key");
                        return null;
                    }
				    password = new SqlCipherKeyManager(context).getOrCreateRawKey();
			    }
            }
        }

		SQLiteDatabase database;
		try
		{
            // Checked again after the key is cached, because the flag or the file can change
            // between calls.
            if(!IcuDatabaseOpener.databaseExists(context)) {
                if(KoinJavaComponent.get(SynchronizedFlag.class).isActive()) {
                    // Un enrollment in progress, do not create the db
                    ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SECURE_PREF_DB_UNAVAILABLE, "failed to create secure db, as un enrollment is in progress");
                    AppLogger.errorWithTag("SecureDB", "failed to create secure db, as un enrollment is in progress");
                    return null;
                }
                ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SECURE_PREF_DB_UNAVAILABLE, "DB not available might be first install ");
                databaseHelper.close();
            }
            database = IcuDatabaseOpener.openDatabase(context, databaseHelper, password);
		}
		catch (Exception e)
		{
            try {
                // Retry with the pass phrase trimmed at the first occurrence of null
                char[] trimmedPassword = ArrayUtils.trimAtNull(password);
                SecureWiper.protectChars(trimmedPassword, 100);
                // The preference flag and the report below run only if this second open succeeds.
                database = IcuDatabaseOpener.openDatabase(context, databaseHelper, trimmedPassword);
                // Remember that the trimmed password is in use
                preferences.edit().putBoolean("sdk_trimmed_passcode", true).apply();
                ReportAdapterUtils.reportPreferenceErrors(context, PreferenceErrorListener.PreferenceErrorCode.SQLCIPHER_TRIMMED_PASSWORD, "Using trimmed password for sqlcipher");

            } catch (Exception exception) {
                // Only the retry's exception is wrapped; IDLE SDK state yields
                // SDKContextException, any other state PreferenceException.
                if(SdkContextHolder.getSdkContext().getState() == SDKContext.State.IDLE)
                    throw new SDKContextException("failed to create secure pref db using trimmed password, no recovery failing", exception);
                else
                    throw new PreferenceException("failed to create secure pref db using trimmed password, no recovery failing", exception);
            }
		}
		return database;
	}

}
