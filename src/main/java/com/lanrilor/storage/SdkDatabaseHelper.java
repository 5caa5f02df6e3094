package com.lanrilor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.util.AppLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.db.IcuDatabaseOpener;

public class SdkDatabaseHelper extends SQLiteOpenHelper
{
    public SdkDatabaseHelper(Context context, CipherHook cipherHook)
    {
        // The hook's postKey reads shared preferences through the context set on the next line, so
        // setContext has to happen before the database is first opened.
        super(context, "awsdk.db", null, 12, cipherHook);
        cipherHook.setContext(context);
        IcuDatabaseOpener.loadIcuLibs(context);
    }

    /**
     * Runs ScepEnrollmentStore.UPGRADE_SQL_STATEMENTS in array order. The first failing statement
     * is logged and rethrown, so the statements after it are skipped.
     */
    private void applySCEPStatements(SQLiteDatabase sqLiteDatabase)
    {
        for(String sql : ScepEnrollmentStore.UPGRADE_SQL_STATEMENTS)
        {
            try
            {
                sqLiteDatabase.execSQL(sql);
                AppLogger.debugWithTag("SqlCipherDatabaseHelper", "alterSCEPInfoStore: sql success \"" + sql + "\"");
            }
            catch(SQLiteException e)
            {
                AppLogger.errorWithTagAndThrowable("SqlCipherDatabaseHelper", "alterSCEPInfoStore: sql failure \"" + sql + "\"", e);
                throw e;
            }
        }
    }

    private void createAppSettingsIndex(SQLiteDatabase sqLiteDatabase)
    {
        // Declared outside the try so the catch block can put the statement in its log message.
        String sql = null;
        try
        {
            sql = "CREATE INDEX idx_name_category on appSettingsTable(settingsCategory);";
            sqLiteDatabase.execSQL(sql);
            AppLogger.debugWithTag("SqlCipherDatabaseHelper", "createAppSettingsIndexes: sql success \"" + sql + "\"");
        }
        catch(SQLiteException e)
        {
            AppLogger.errorWithTagAndThrowable("SqlCipherDatabaseHelper", "createAppSettingsIndexes: sql failure \"" + sql + "\"", e);
            throw e;
        }
    }

    /**
     * Rebuilds appSettingsTable with the settingsCategory column. Each statement depends on the
     * one before it (rename, create, copy, drop), so they run in array order and stop at the first
     * failure.
     */
    void applyAppSettingsMigration(SQLiteDatabase sqLiteDatabase)
    {
        for(String sql : AppSettingsSql.migrationStatements)
        {
            try
            {
                sqLiteDatabase.execSQL(sql);
                AppLogger.debugWithTag("SqlCipherDatabaseHelper", "alterAppSettings: sql success \"" + sql + "\"");
            }
            catch(SQLiteException e)
            {
                AppLogger.errorWithTagAndThrowable("SqlCipherDatabaseHelper", "alterAppSettings: sql failure \"" + sql + "\"", e);
                throw e;
            }
        }
    }

    /**
     * Called only after appSettingsTable exists: in onCreate, and after the version 5 rebuild.
     */
    void createAppSettingsIndexes(SQLiteDatabase sqLiteDatabase)
    {
        for(String sql : AppSettingsSql.indexStatements)
        {
            try
            {
                sqLiteDatabase.execSQL(sql);
                AppLogger.debugWithTag("SqlCipherDatabaseHelper", "createAppSettingsIndexes: sql success \"" + sql + "\"");
            }
            catch(SQLiteException e)
            {
                AppLogger.errorWithTagAndThrowable("SqlCipherDatabaseHelper", "createAppSettingsIndexes: sql failure \"" + sql + "\"", e);
                throw e;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Runs only for a new database and builds the version 12 schema directly, so it has to
        // match what all the onUpgrade steps produce together. The clipboard table, created at
        // version 3 and dropped at 6, is not part of it.
        sqLiteDatabase.execSQL("create table sdkSettingsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT , settingsKey TEXT NOT NULL  UNIQUE,settingsValue TEXT NOT NULL );");
        sqLiteDatabase.execSQL("CREATE TABLE appSettingsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT , settingsCategory TEXT DEFAULT 'app', settingsKey TEXT NOT NULL, settingsValue TEXT, UNIQUE(settingsCategory, settingsKey) ON CONFLICT REPLACE);");
        createAppSettingsIndexes(sqLiteDatabase);
        createAppSettingsIndex(sqLiteDatabase);
        sqLiteDatabase.execSQL("create table credentialTable(_id INTEGER PRIMARY KEY AUTOINCREMENT , settingsKey TEXT NOT NULL  UNIQUE,settingsValue TEXT NOT NULL );");
        sqLiteDatabase.execSQL("create table perAppDataUsageTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime TEXT NOT NULL, bundleID TEXT NOT NULL, totalDataUsage NUMERIC NOT NULL, wifiUsage NUMERIC DEFAULT 0, cellularUsage NUMERIC DEFAULT 0,roamingUsage NUMERIC DEFAULT 0,dataSentStatus TEXT NOT NULL);");
        sqLiteDatabase.execSQL("create table perAppDataUsageTempTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime TEXT NOT NULL, bundleID TEXT NOT NULL, totalDataUsage NUMERIC NOT NULL, wifiUsage NUMERIC DEFAULT 0, cellularUsage NUMERIC DEFAULT 0,roamingUsage NUMERIC DEFAULT 0);");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS AWKeyStoreTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT NOT NULL,entry_type INTEGER NOT NULL,private_or_secret_key BLOB NULL,key_algorithm TEXT NULL,leaf_certificate BLOB NULL,ca_certificates BLOB NULL);");
        sqLiteDatabase.execSQL(CertificateStore.CREATE_CERTIFICATE_TABLE);
        sqLiteDatabase.execSQL(CertificateStore.CREATE_CERTIFICATE_USAGE_TABLE);
        // A new database gets CREATE_TABLE_SQL directly, whereas upgrades create
        // CREATE_TABLE_SQL_LEGACY at version 9 and then apply UPGRADE_SQL_STATEMENTS at version
        // 11.
        sqLiteDatabase.execSQL(ScepEnrollmentStore.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL("CREATE TABLE sdk_profiles(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, uuid TEXT NOT NULL, unique_key TEXT NOT NULL, version INTEGER NOT NULL, type TEXT NOT NULL, component TEXT, payloads TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE INDEX profile_configuration_category ON sdk_profiles ( type, component )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // Each step runs when oldVersion..newVersion crosses its threshold. Example: 4 to 12 runs
        // the steps for 5, 6, 7, 8, 9, 10, 11 and 12 in that order, and 1 to 12 also creates the
        // usage tables but skips the clipboard table.
        if(oldVersion < 2 && newVersion >= 2)
        {
            sqLiteDatabase.execSQL("create table perAppDataUsageTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime TEXT NOT NULL, bundleID TEXT NOT NULL, totalDataUsage NUMERIC NOT NULL, wifiUsage NUMERIC DEFAULT 0, cellularUsage NUMERIC DEFAULT 0,roamingUsage NUMERIC DEFAULT 0,dataSentStatus TEXT NOT NULL);");
            sqLiteDatabase.execSQL("create table perAppDataUsageTempTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, dateTime TEXT NOT NULL, bundleID TEXT NOT NULL, totalDataUsage NUMERIC NOT NULL, wifiUsage NUMERIC DEFAULT 0, cellularUsage NUMERIC DEFAULT 0,roamingUsage NUMERIC DEFAULT 0);");
        }
        // Created only when the target is below 6, since the version 6 step drops it. For a 2 to 5
        // upgrade it is created and kept.
        if(oldVersion < 3 && newVersion >= 3 && newVersion < 6)
        {
            sqLiteDatabase.execSQL("create table clipboardTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, clipMimeType TEXT NOT NULL, clipData TEXT NOT NULL, clipPackage TEXT NOT NULL );");
        }
        if(oldVersion < 5 && newVersion >= 5)
        {
            // The rebuild has to come first, because the index is created on the new table.
            applyAppSettingsMigration(sqLiteDatabase);
            createAppSettingsIndexes(sqLiteDatabase);
        }

        if(oldVersion < 6 && newVersion >= 6)
        {
            // IF EXISTS keeps this from failing where the clipboard table never existed, e.g. an
            // upgrade from 1 to 12, where the version 3 step is skipped.
            final String dropClipTable = String.format("DROP TABLE IF EXISTS %s", "clipboardTable");
            sqLiteDatabase.execSQL(dropClipTable);
        }
        if(oldVersion < 7 && newVersion >= 7)
        {
            AppLogger.infoWithTag("SqlCipherDatabaseHelper", "creating keystore table ");
            // IF NOT EXISTS lets this step run even where the keystore table is already present.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS AWKeyStoreTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT NOT NULL,entry_type INTEGER NOT NULL,private_or_secret_key BLOB NULL,key_algorithm TEXT NULL,leaf_certificate BLOB NULL,ca_certificates BLOB NULL);");
        }
        if(oldVersion < 8 && newVersion >= 8)
        {
            AppLogger.infoWithTag("SqlCipherDatabaseHelper", "creating Certificate table ");
            sqLiteDatabase.execSQL(CertificateStore.CREATE_CERTIFICATE_TABLE);
            sqLiteDatabase.execSQL(CertificateStore.CREATE_CERTIFICATE_USAGE_TABLE);
            // After the certificate tables exist, sets the migrateSDKCertData flag in the SDK
            // preferences, written asynchronously through apply.
            SdkContextHolder.getSdkContext().getSdkPreferences().edit().putBoolean("migrateSDKCertData", true).apply();
        }
        if(oldVersion < 9 && newVersion >= 9)
        {
            sqLiteDatabase.execSQL(ScepEnrollmentStore.CREATE_TABLE_SQL_LEGACY);
        }
        if(oldVersion < 10 && newVersion >= 10)
        {
            // Upgraded databases get the category index here; the version 5 step creates only the
            // settingsKey index.
            createAppSettingsIndex(sqLiteDatabase);
        }
        if(oldVersion < 11 && newVersion >= 11)
        {
            applySCEPStatements(sqLiteDatabase);
        }
        if(oldVersion < 12 && newVersion >= 12)
        {
            sqLiteDatabase.execSQL("CREATE TABLE sdk_profiles(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, uuid TEXT NOT NULL, unique_key TEXT NOT NULL, version INTEGER NOT NULL, type TEXT NOT NULL, component TEXT, payloads TEXT NOT NULL)");
            sqLiteDatabase.execSQL("CREATE INDEX profile_configuration_category ON sdk_profiles ( type, component )");
        }
    }

    /**
     * Database hook that, unless the stored SQLCipher version is 4, sets
     * <em>cipher_compatibility</em> to 3 after keying and records version 3
     * in the preferences.
     */
    public static class CipherHook implements SQLiteDatabaseHook
    {
        /**
         * Set by the SdkDatabaseHelper constructor. postKey dereferences it, so the hook can't be
         * used before setContext.
         */
        private Context context;

        public void setContext(final Context context)
        {
            this.context = context;
        }

        @Override
        public void postKey(final SQLiteDatabase database)
        {
            final SharedPreferences preferences = context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE);
            final int cipherVersion = preferences.getInt("awsdk.db_sqlcipher_version", -1);
            if(cipherVersion != 4)
            {
                database.rawExecSQL("PRAGMA cipher_compatibility = 3;");
                if(cipherVersion != 3)
                {
                    preferences.edit().putInt("awsdk.db_sqlcipher_version", 3).apply();
                }
            }
        }

        @Override
        public void preKey(final SQLiteDatabase database)
        {
            // Runs before the key is set and turns off SQLCipher's memory security for this
            // connection.
            database.execSQL("PRAGMA cipher_memory_security = OFF;");
        }
    }
}
