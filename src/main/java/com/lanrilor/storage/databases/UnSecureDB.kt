/*
 * Provides the app's Room database of certificate, host and pinning-failure records, kept in
 * "awsdk2.db" or, in test mode, in memory. A fresh database gets its entity tables from Room, and
 * the onCreate callback adds three tables that are not entities: RevocationStatus,
 * ClientTLSAuthStorageSchema and SQLCipherRawKey. An older file on disk instead runs the migration
 * chain from its stored version up to 10, and that chain creates the same three tables along the
 * way. The companion keeps one shared instance, built on first demand by getOrCreate and dropped
 * by resetInstance so the next call builds a new one.
 */
package com.lanrilor.storage.databases

import android.content.Context
import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanrilor.certpinning.FailureEventDao
import com.lanrilor.certpinning.FailureRecordDao
import com.lanrilor.certpinning.SslPinningFailureHostRecord
import com.lanrilor.storage.dao.CertificateRecordDao
import com.lanrilor.storage.dao.HostRecordDao
import com.lanrilor.storage.entity.CertificateRecord
import com.lanrilor.storage.entity.HostRecord
import com.lanrilor.storage.schema.StorageSchemaScripts
import com.lanrilor.util.AppLogger
import sdk.core.environment.TestEnvironment

/**
 * Version 10 must equal the end version of the last registered migration; a higher version with no
 * matching Migration added to both builders makes Room fail when it opens an existing file,
 * because no fallback to destructive migration is configured.
 */
@Database(
    entities = [CertificateRecord::class, HostRecord::class, SslPinningFailureHostRecord::class],
    version = 10,
    exportSchema = false
)
internal abstract class UnSecureDB : RoomDatabase() {
    /**
     * Room's generated subclass implements each abstract DAO property, and every DAO runs against
     * this database.
     */
    abstract val secureStorageDao: CertificateRecordDao
    abstract val storageDao: HostRecordDao
    abstract val failureEventDao: FailureEventDao
    abstract val failureRecordDao: FailureRecordDao

    companion object {
        /**
         * Runs the statements in StorageSchemaScripts.UPGRADE_SCRIPTS in list order; the first
         * SQLiteException is logged and rethrown, so migrate fails and the database open fails
         * rather than reaching version 2 with only part of the scripts applied.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                run {
                    for (sql in StorageSchemaScripts.UPGRADE_SCRIPTS) {
                        try {
                            database.execSQL(sql)
                            AppLogger.debugWithTag("UnSecureDB", "alterAppSettings: sql success \"" + sql + "\"")
                        } catch (e: SQLiteException) {
                            AppLogger.errorWithTagAndThrowable("UnSecureDB", "alterAppSettings: sql failure \"" + sql + "\"", e)
                            throw e
                        }
                    }
                }
            }
        }

        /**
         * This column list must stay identical to the RevocationStatus statement in both onCreate
         * callbacks, so that upgraded and fresh installs end with the same table.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table RevocationStatus(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "sha1Alias TEXT NOT NULL, " +
                        "subject TEXT NOT NULL, " +
                        "nextUpdate INTEGER NOT NULL, " +
                        "revocationStatus INTEGER NOT NULL," +
                        "nonceVerified INTEGER NOT NULL," +
                        "responseVerification INTEGER NOT NULL," +
                        "retryCount INTEGER NOT NULL," +
                        "role INTEGER NOT NULL, " +
                        "usagePolicyErrors INTEGER NOT NULL" +
                        ");"
                )
            }
        }

        /**
         * UNIQUE(alias) ON CONFLICT REPLACE keeps at most one row per alias; inserting an alias
         * that already exists deletes the old row and stores the new one.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table ClientTLSAuthStorageSchema(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "alias TEXT NOT NULL, " +
                        "rotateCertB4ExpMillis INTEGER NOT NULL, " +
                        "minCertValidityPeriodMillis INTEGER NOT NULL, " +
                        "rotatePercentage INTEGER NOT NULL, " +
                        "UNIQUE(alias) ON CONFLICT REPLACE" +
                        ");"
                )
            }
        }

        /**
         * Creates the table that fresh installs get from onCreate; the key and timestamp columns
         * are both declared TEXT NOT NULL.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("create table SQLCipherRawKey(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "key TEXT NOT NULL, " +
                        "timestamp TEXT NOT NULL" +
                        ");"
                )
            }
        }

        /**
         * Adds role and usagePolicyErrors only when they are missing, so it succeeds both for
         * tables created by MIGRATION_2_3, which already include them, and for tables without
         * them; it is internal rather than private, so code elsewhere in the module can reach it.
         */
        internal val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.query("PRAGMA table_info(RevocationStatus);").use { cur ->
                    val nameIdx = cur.getColumnIndex("name")
                    // Each pull of the sequence calls moveToNext and yields the same cursor, which
                    // is read before the next move; toSet consumes every row while the cursor is
                    // still open. For example, if the rows name _id through retryCount plus role,
                    // only usagePolicyErrors is added.
                    val columns = generateSequence {
                        if (cur.moveToNext()) cur else null
                    }.map { it.getString(nameIdx) }.toSet()

                    if (!columns.contains("role")) {
                        // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is
                        // given, so existing rows receive 0.
                        database.execSQL("ALTER TABLE RevocationStatus ADD COLUMN role INTEGER NOT NULL DEFAULT 0;")
                    }
                    if (!columns.contains("usagePolicyErrors")) {
                        database.execSQL("ALTER TABLE RevocationStatus ADD COLUMN usagePolicyErrors INTEGER NOT NULL DEFAULT 0;")
                    }
                }
            }
        }

        /**
         * IF EXISTS makes this a no-op on files where the table was never created.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS SDKTrustStoreCerts")
            }
        }

        /**
         * SQLite's ALTER TABLE cannot change column constraints, so each table is rebuilt under a
         * temporary name, filled by copying, dropped and renamed; the temporary tables declare _id
         * as NOT NULL.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("""create table CertificatePinningKeysTemp(
                    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 
                    host_id INTEGER NOT NULL, 
                    key TEXT NOT NULL, 
                    cert BLOB, 
                    FOREIGN KEY(host_id) REFERENCES CertificatePinningHost(_id));""".trimMargin()
                )

                // Copying _id explicitly keeps the existing key ids, and the matching host copy
                // below keeps host ids, so host_id values still point at the same hosts after both
                // rebuilds.
                database.execSQL("""INSERT INTO CertificatePinningKeysTemp 
                        (_id, host_id, key, cert) 
                        SELECT _id, host_id, key, cert 
                        FROM CertificatePinningKeys""".trimMargin()
                )

                // The old table must be dropped before the rename, because the temporary table
                // cannot take a name that is still in use.
                database.execSQL("DROP TABLE CertificatePinningKeys")
                database.execSQL("ALTER TABLE CertificatePinningKeysTemp RENAME TO CertificatePinningKeys")

                // Declaring host UNIQUE means the copy below fails if two existing rows share a
                // host name, which ends the migration with an exception.
                database.execSQL("""create table CertificatePinningHostTemp(
                    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, 
                    host TEXT UNIQUE NOT NULL);""".trimMargin()
                )

                database.execSQL("""INSERT INTO CertificatePinningHostTemp 
                        (_id, host) 
                        SELECT _id, host 
                        FROM CertificatePinningHost""".trimMargin()
                )

                database.execSQL("DROP TABLE CertificatePinningHost")
                database.execSQL("ALTER TABLE CertificatePinningHostTemp RENAME TO CertificatePinningHost")
            }
        }

        /**
         * Existing rows get NULL for pin_source, which is nullable with no default, and get 1 for
         * pin_version, which needs a default because it is NOT NULL.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE CertificatePinningHost ADD COLUMN pin_source INTEGER;")
                database.execSQL("ALTER TABLE CertificatePinningHost ADD COLUMN pin_version INTEGER NOT NULL DEFAULT 1;")
            }
        }

        /**
         * Room checks the schema after migrating, so these statements must describe the tables,
         * the unique (hostName, port) index and the foreign key exactly as Room expects for these
         * records; IF NOT EXISTS lets them run against a file that already has the tables.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS sslPinningFailureHostTable (`hostName` TEXT NOT NULL, `port` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, UNIQUE(`hostName`, `port`))")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sslPinningFailureHostTable_hostName_port` ON `sslPinningFailureHostTable` (`hostName`, `port`)")
                database.execSQL("CREATE TABLE IF NOT EXISTS sslPinningFailureTimeTable (`hostId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`hostId`) REFERENCES `sslPinningFailureHostTable`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
            }
        }

        /**
         * Volatile makes the write inside the synchronized block visible to the unlocked first
         * read in getOrCreate.
         */
        @Volatile
        private var instance: UnSecureDB? = null

        /**
         * The two branches register the same migrations and callback; an in-memory database always
         * starts empty, so in test mode onCreate runs every time and the migrations never do.
         */
        private fun buildDatabase(context: Context): UnSecureDB {
            val db = if (TestEnvironment.isInTestMode()) {
                Room.inMemoryDatabaseBuilder(context, UnSecureDB::class.java)
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8,
                        MIGRATION_8_9,
                        MIGRATION_9_10
                    )
                    .addCallback(object : Callback() {
                        // creates the tables that older databases receive through migrations
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            // Room calls onCreate only when it creates a new database file, after
                            // it has made the entity tables, and never on upgrade; these three
                            // tables are not entities, so Room neither creates nor validates them.
                            super.onCreate(db)
                            db.execSQL(
                                "create table RevocationStatus(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "sha1Alias TEXT NOT NULL, " +
                                        "subject TEXT NOT NULL, " +
                                        "nextUpdate INTEGER NOT NULL, " +
                                        "revocationStatus INTEGER NOT NULL," +
                                        "nonceVerified INTEGER NOT NULL," +
                                        "responseVerification INTEGER NOT NULL," +
                                        "retryCount INTEGER NOT NULL," +
                                        "role INTEGER NOT NULL, " +
                                        "usagePolicyErrors INTEGER NOT NULL" +
                                        ");"
                            )

                            db.execSQL(
                                "create table ClientTLSAuthStorageSchema(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "alias TEXT NOT NULL, " +
                                        "rotateCertB4ExpMillis INTEGER NOT NULL, " +
                                        "minCertValidityPeriodMillis INTEGER NOT NULL, " +
                                        "rotatePercentage INTEGER NOT NULL, " +
                                        "UNIQUE(alias) ON CONFLICT REPLACE" +
                                        ");"
                            )

                            db.execSQL(
                                "create table SQLCipherRawKey(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "key TEXT NOT NULL, " +
                                        "timestamp TEXT NOT NULL" +
                                        ");"
                            )
                        }
                    })
                    .allowMainThreadQueries() //NOSONAR
                    .build()
            } else {
                // Room stores the file as "awsdk2.db" under the app's standard database directory.
                val builder = Room.databaseBuilder(
                    context,
                    UnSecureDB::class.java,
                    "awsdk2.db",
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8,
                        MIGRATION_8_9,
                        MIGRATION_9_10
                    )
                    .addCallback(object : Callback() {
                        // creates the tables that older databases receive through migrations
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            // Each statement here must stay in step with its migration (2 to 3, 3
                            // to 4, 4 to 5) and with the matching statement in the test-mode
                            // callback, or fresh and upgraded installs end with different tables.
                            super.onCreate(db)
                            db.execSQL(
                                "create table RevocationStatus(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "sha1Alias TEXT NOT NULL, " +
                                        "subject TEXT NOT NULL, " +
                                        "nextUpdate INTEGER NOT NULL, " +
                                        "revocationStatus INTEGER NOT NULL," +
                                        "nonceVerified INTEGER NOT NULL," +
                                        "responseVerification INTEGER NOT NULL," +
                                        "retryCount INTEGER NOT NULL," +
                                        "role INTEGER NOT NULL, " +
                                        "usagePolicyErrors INTEGER NOT NULL" +
                                        ");"
                            )

                            db.execSQL(
                                "create table ClientTLSAuthStorageSchema(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "alias TEXT NOT NULL, " +
                                        "rotateCertB4ExpMillis INTEGER NOT NULL, " +
                                        "minCertValidityPeriodMillis INTEGER NOT NULL, " +
                                        "rotatePercentage INTEGER NOT NULL, " +
                                        "UNIQUE(alias) ON CONFLICT REPLACE" +
                                        ");"
                            )

                            db.execSQL(
                                "create table SQLCipherRawKey(" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                        "key TEXT NOT NULL, " +
                                        "timestamp TEXT NOT NULL" +
                                        ");"
                            )
                        }
                    })
                    .allowMainThreadQueries() //NOSONAR

                // build only configures the database; Room opens the file, and runs onCreate or
                // the migrations, on first access.
                builder.build()
            }
            return db as UnSecureDB
        }

        /**
         * Uses double-checked locking: a caller that finds instance null takes the lock and checks
         * again, so two threads racing on first use share a single build. The context passed by
         * the first caller is the one the database keeps, and contexts passed later are ignored.
         */
        fun getOrCreate(context: Context): UnSecureDB {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also {
                    instance = it
                }
            }
        }

        /**
         * Closes the current instance and resets the reference so that a new one is created.
         */
        @JvmStatic
        fun resetInstance() {
            // After the close, the next getOrCreate builds a new instance; in test mode that also
            // means a new, empty in-memory database.
            instance?.close()
            instance = null
        }
    }
}
