/*
 * Implements UnSecureDB as a Room database over four tables: hosts with pin source and version
 * plus their keys and optional certificate blobs, and host-and-port pairs plus the times recorded
 * against them. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates
 * and opens the schema, and turns on foreign-key enforcement for each opened connection. The four
 * DAO getters lazily build one DAO per instance, each bound to this database, and
 * getRequiredTypeConverters tells Room which converters those DAO implementations need. The four
 * table names recur in the invalidation tracker, clearAllTables, createAllTables, dropAllTables
 * and onValidateSchema, so a schema change has to be made in each of them.
 */
package com.lanrilor.storage.databases;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanrilor.certpinning.FailureEventDao;
import com.lanrilor.certpinning.FailureRecordDao;
import com.lanrilor.certpinning.SSLPinningFailureHostDaoImpl;
import com.lanrilor.certpinning.SSLPinningFailureTimeDaoImpl;
import com.lanrilor.storage.dao.CertificatePinningHostDao;
import com.lanrilor.storage.dao.CertificatePinningKeyDao;
import com.lanrilor.storage.dao.CertificateRecordDao;
import com.lanrilor.storage.dao.HostRecordDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UnSecureDB_Impl extends UnSecureDB {
    /**
     * Each DAO field is volatile so that the unsynchronized null check in its getter sees a fully
     * built DAO published by another thread.
     */
    private volatile CertificateRecordDao certificateDao;

    private volatile HostRecordDao sslFailureDao;

    private volatile FailureRecordDao hostDao;

    private volatile FailureEventDao pinningDao;

    /**
     * Double-checked locking: the common path returns the cached DAO without locking, while the
     * first callers synchronize on this database and only one of them constructs a
     * CertificatePinningKeyDao, so each instance hands out a single DAO.
     */
    @Override
    public CertificateRecordDao getSecureStorageDao(){
        if(certificateDao!=null){
            return certificateDao;
        }else{
            synchronized(this){
                if(certificateDao==null){
                    certificateDao = new CertificatePinningKeyDao(this);
                }
                return certificateDao;
            }
        }
    }

    /**
     * Same pattern as above; this getter returns a CertificatePinningHostDao as the HostRecordDao.
     */
    @Override
    public HostRecordDao getStorageDao(){
        if(sslFailureDao!=null){
            return sslFailureDao;
        }else{
            synchronized(this){
                if(sslFailureDao==null){
                    sslFailureDao = new CertificatePinningHostDao(this);
                }
                return sslFailureDao;
            }
        }
    }

    /**
     * Same pattern; backs FailureRecordDao with an SSLPinningFailureHostDaoImpl.
     */
    @Override
    public FailureRecordDao getFailureRecordDao(){
        if(hostDao!=null){
            return hostDao;
        }else{
            synchronized(this){
                if(hostDao==null){
                    hostDao = new SSLPinningFailureHostDaoImpl(this);
                }
                return hostDao;
            }
        }
    }

    /**
     * Same pattern; backs FailureEventDao with an SSLPinningFailureTimeDaoImpl.
     */
    @Override
    public FailureEventDao getFailureEventDao(){
        if(pinningDao!=null){
            return pinningDao;
        }else{
            synchronized(this){
                if(pinningDao==null){
                    pinningDao = new SSLPinningFailureTimeDaoImpl(this);
                }
                return pinningDao;
            }
        }
    }

    /**
     * The tracker watches the four schema tables by name, and both maps are empty because the
     * schema has no shadow tables and no views. A table left out of this list would not notify
     * Room observers when its rows change.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker(){
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CertificatePinningKeys", "CertificatePinningHost","sslPinningFailureHostTable","sslPinningFailureTimeTable");
    }

    /**
     * Empties the four Room tables, children before parents, in one transaction.
     */
    @Override
    public void clearAllTables(){
        // Room's assertNotMainThread throws on the main thread unless main-thread queries are
        // allowed in the Room configuration, so this method is meant for a background thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deferring foreign key checks until commit lets rows be deleted in any order inside
            // the transaction; the check at commit passes because every child table is emptied
            // too.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `CertificatePinningKeys`");
            _db.execSQL("DELETE FROM `CertificatePinningHost`");
            _db.execSQL("DELETE FROM `sslPinningFailureTimeTable`");
            _db.execSQL("DELETE FROM `sslPinningFailureHostTable`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so if any
            // DELETE throws, the whole clear is rolled back.
            super.endTransaction();
        }
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports, so that Room
     * knows which type converters each DAO requires.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters(){
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CertificateRecordDao.class, CertificatePinningKeyDao.getConverters());
        _typeConvertersMap.put(HostRecordDao.class, CertificatePinningHostDao.getConverters());
        _typeConvertersMap.put(FailureRecordDao.class, SSLPinningFailureHostDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(FailureEventDao.class, SSLPinningFailureTimeDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config){
        // The delegate carries the schema: Room calls createAllTables for a new file,
        // onValidateSchema after migrations, and dropAllTables when it falls back to destructive
        // migration. On open, Room compares the hash stored in room_master_table with the first
        // string, or the second as a legacy value, and rejects the database when neither matches;
        // the first string is the same literal that createAllTables writes.
        final RoomOpenHelper _openCallback =
                new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
                    @Override
                    public void createAllTables(final SupportSQLiteDatabase _db){
                        // CertificatePinningKeys is created before the table its foreign key
                        // references; SQLite accepts this because foreign keys are checked when
                        // rows are written, not when the table is created. Each key row points at
                        // a host row through host_id, and cert is its only nullable column.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `CertificatePinningKeys` (`host_id` INTEGER NOT NULL, `key` TEXT NOT NULL, `cert` BLOB, "
                                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`host_id`) REFERENCES `CertificatePinningHost`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `CertificatePinningHost` (`host` TEXT NOT NULL, `pin_source` INTEGER, `pin_version` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sslPinningFailureHostTable` (`hostName` TEXT NOT NULL, `port` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                        // The unique index lets a hostName and port pair appear in one row only; a
                        // second insert of the same pair fails unless the statement resolves the
                        // conflict.
                        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sslPinningFailureHostTable_hostName_port` ON `sslPinningFailureHostTable` (`hostName`, `port`)");
                        // Each time row references a failure host row through hostId, so while
                        // foreign keys are enforced a host row cannot be deleted while time rows
                        // still point at it.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sslPinningFailureTimeTable` (`hostId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`hostId`) REFERENCES `sslPinningFailureHostTable`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Records the schema identity that the open check compares against; INSERT
                        // OR REPLACE keeps a single row with id 42 instead of adding one on each
                        // call.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd1de36544206697022c7fbaab0381a13')");
                    }

                    @Override
                    public void dropAllTables(final SupportSQLiteDatabase _db){
                        // After the four tables are dropped, each registered callback is told
                        // about the destructive migration with the same database handle; the null
                        // check covers a database that has no callback list.
                        _db.execSQL("DROP TABLE IF EXISTS `CertificatePinningKeys`");
                        _db.execSQL("DROP TABLE IF EXISTS `CertificatePinningHost`");
                        _db.execSQL("DROP TABLE IF EXISTS `sslPinningFailureHostTable`");
                        _db.execSQL("DROP TABLE IF EXISTS `sslPinningFailureTimeTable`");
                        if(UnSecureDB_Impl.this.mCallbacks!=null){
                            for(int _i = 0, _size = UnSecureDB_Impl.this.mCallbacks.size(); _i < _size; _i++){
                                ((RoomDatabase.Callback) UnSecureDB_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                            }
                        }
                    }

                    @Override
                    protected void onCreate(final SupportSQLiteDatabase _db){
                        // Room calls this after createAllTables has built the tables for a new
                        // file, so callbacks see the full schema.
                        if(UnSecureDB_Impl.this.mCallbacks!=null){
                            for(int _i = 0, _size = UnSecureDB_Impl.this.mCallbacks.size(); _i < _size; _i++){
                                ((RoomDatabase.Callback) UnSecureDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(final SupportSQLiteDatabase _db){
                        // The handle is stored before the tracker is set up and the callbacks run.
                        // Foreign keys are switched on at every open because SQLite leaves them
                        // off per connection by default; without this, the FOREIGN KEY clauses
                        // above would not be enforced.
                        UnSecureDB_Impl.this.mDatabase = _db;
                        _db.execSQL("PRAGMA foreign_keys = ON");
                        UnSecureDB_Impl.this.internalInitInvalidationTracker(_db);
                        if(UnSecureDB_Impl.this.mCallbacks!=null){
                            for(int _i = 0, _size = UnSecureDB_Impl.this.mCallbacks.size(); _i < _size; _i++){
                                ((RoomDatabase.Callback) UnSecureDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(final SupportSQLiteDatabase _db){
                        // Drops any full-text-search sync triggers before migrations run; none of
                        // the tables here is an FTS table.
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    @Override
                    public void onPostMigrate(final SupportSQLiteDatabase _db){
                    }

                    // Compares each table's expected columns, foreign keys and indices with what
                    // TableInfo.read finds in the file, one table at a time, and returns the first
                    // mismatch with both descriptions in its message. Each Column gives name, type
                    // affinity, not-null flag and primary key position: for example, _id has
                    // position 1 and every other column has 0, and cert and pin_source are the
                    // only columns not marked NOT NULL.
                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db){
                        final HashMap<String, TableInfo.Column> _columnsCertificatePinningKeys =
                                new HashMap<String, TableInfo.Column>(4);
                        _columnsCertificatePinningKeys.put("host_id", new TableInfo.Column("host_id", "INTEGER", true, 0, null, 1));
                        _columnsCertificatePinningKeys.put("key", new TableInfo.Column("key", "TEXT", true, 0, null, 1));
                        _columnsCertificatePinningKeys.put("cert", new TableInfo.Column("cert", "BLOB", false, 0, null, 1));
                        _columnsCertificatePinningKeys.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificatePinningKeys =
                                new HashSet<TableInfo.ForeignKey>(1);
                        _foreignKeysCertificatePinningKeys.add(new TableInfo.ForeignKey("CertificatePinningHost", "NO ACTION", "NO ACTION", Arrays.asList("host_id"), Arrays.asList("_id")));
                        final HashSet<TableInfo.Index> _indicesCertificatePinningKeys =
                                new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCertificatePinningKeys =
                                new TableInfo("CertificatePinningKeys", _columnsCertificatePinningKeys, _foreignKeysCertificatePinningKeys, _indicesCertificatePinningKeys);
                        final TableInfo _existingCertificatePinningKeys =
                                TableInfo.read(_db, "CertificatePinningKeys");
                        // Any difference in a column, foreign key or index fails validation, so a
                        // changed entity needs matching edits both to createAllTables and to this
                        // check.
                        if(!_infoCertificatePinningKeys.equals(_existingCertificatePinningKeys)){
                            return new RoomOpenHelper.ValidationResult(false, "CertificatePinningKeys(com.lanrilor.storage.entity.CertificateRecord).\n"
                                    + " Expected:\n" + _infoCertificatePinningKeys + "\n"
                                    + " Found:\n" + _existingCertificatePinningKeys);
                        }
                        final HashMap<String, TableInfo.Column> _columnsCertificatePinningHost =
                                new HashMap<String, TableInfo.Column>(4);
                        _columnsCertificatePinningHost.put("host", new TableInfo.Column("host", "TEXT", true, 0, null, 1));
                        _columnsCertificatePinningHost.put("pin_source", new TableInfo.Column("pin_source", "INTEGER", false, 0, null, 1));
                        _columnsCertificatePinningHost.put("pin_version", new TableInfo.Column("pin_version", "INTEGER", true, 0, null, 1));
                        _columnsCertificatePinningHost.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificatePinningHost =
                                new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCertificatePinningHost =
                                new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCertificatePinningHost =
                                new TableInfo("CertificatePinningHost", _columnsCertificatePinningHost, _foreignKeysCertificatePinningHost, _indicesCertificatePinningHost);
                        final TableInfo _existingCertificatePinningHost =
                                TableInfo.read(_db, "CertificatePinningHost");
                        if(!_infoCertificatePinningHost.equals(_existingCertificatePinningHost)){
                            return new RoomOpenHelper.ValidationResult(false, "CertificatePinningHost(com.lanrilor.storage.entity.HostRecord).\n"
                                    + " Expected:\n" + _infoCertificatePinningHost + "\n"
                                    + " Found:\n" + _existingCertificatePinningHost);
                        }
                        final HashMap<String, TableInfo.Column> _columnsSslPinningFailureHostTable =
                                new HashMap<String, TableInfo.Column>(3);
                        _columnsSslPinningFailureHostTable.put("hostName", new TableInfo.Column("hostName", "TEXT", true, 0, null, 1));
                        _columnsSslPinningFailureHostTable.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, 1));
                        _columnsSslPinningFailureHostTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSslPinningFailureHostTable =
                                new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSslPinningFailureHostTable =
                                new HashSet<TableInfo.Index>(1);
                        // The expected index must match the one created in createAllTables by
                        // name, uniqueness and column order.
                        _indicesSslPinningFailureHostTable.add(new TableInfo.Index("index_sslPinningFailureHostTable_hostName_port", true, Arrays.asList("hostName", "port")));
                        final TableInfo _infoSslPinningFailureHostTable =
                                new TableInfo("sslPinningFailureHostTable", _columnsSslPinningFailureHostTable, _foreignKeysSslPinningFailureHostTable, _indicesSslPinningFailureHostTable);
                        final TableInfo _existingSslPinningFailureHostTable =
                                TableInfo.read(_db, "sslPinningFailureHostTable");
                        if(!_infoSslPinningFailureHostTable.equals(_existingSslPinningFailureHostTable)){
                            return new RoomOpenHelper.ValidationResult(false, "sslPinningFailureHostTable(com.lanrilor.certpinning.SSLPinningFailureHostRecord).\n"
                                    + " Expected:\n" + _infoSslPinningFailureHostTable + "\n"
                                    + " Found:\n" + _existingSslPinningFailureHostTable);
                        }
                        final HashMap<String, TableInfo.Column> _columnsSslPinningFailureTimeTable =
                                new HashMap<String, TableInfo.Column>(3);
                        _columnsSslPinningFailureTimeTable.put("hostId", new TableInfo.Column("hostId", "INTEGER", true, 0, null, 1));
                        _columnsSslPinningFailureTimeTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                        _columnsSslPinningFailureTimeTable.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSslPinningFailureTimeTable =
                                new HashSet<TableInfo.ForeignKey>(1);
                        _foreignKeysSslPinningFailureTimeTable.add(new TableInfo.ForeignKey("sslPinningFailureHostTable", "NO ACTION", "NO ACTION", Arrays.asList("hostId"), Arrays.asList("_id")));
                        final HashSet<TableInfo.Index> _indicesSslPinningFailureTimeTable =
                                new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSslPinningFailureTimeTable =
                                new TableInfo("sslPinningFailureTimeTable", _columnsSslPinningFailureTimeTable, _foreignKeysSslPinningFailureTimeTable, _indicesSslPinningFailureTimeTable);
                        final TableInfo _existingSslPinningFailureTimeTable =
                                TableInfo.read(_db, "sslPinningFailureTimeTable");
                        if(!_infoSslPinningFailureTimeTable.equals(_existingSslPinningFailureTimeTable)){
                            return new RoomOpenHelper.ValidationResult(false, "sslPinningFailureTimeTable(com.lanrilor.certpinning.SSLPinningFailureTimeRecord).\n"
                                    + " Expected:\n" + _infoSslPinningFailureTimeTable + "\n"
                                    + " Found:\n" + _existingSslPinningFailureTimeTable);
                        }
                        // Reached only when all four tables match their expected form.
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "d1de36544206697022c7fbaab0381a13", "d8062844dbddddd52f0de420478b6bee");
        // The name and callback come from the Room config. The configured factory builds
        // the final helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
