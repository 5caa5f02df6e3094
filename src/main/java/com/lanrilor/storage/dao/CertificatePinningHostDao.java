/*
 * Stores and reads host pinning rows in the CertificatePinningHost table through Room. The
 * constructor builds insert, update and delete adapters plus a shared delete-all statement, and
 * the insert and update adapters bind a HostRecord's host, converted pin source, converted pin
 * version and id in that column order. Each write method runs its adapter or statement inside its
 * own transaction. Each read method runs a query, looks up the four column indexes by name and
 * rebuilds HostRecords, turning stored integers back into pin values through the same PinConverter
 * the writes use, with the id written from getId and restored through setId.
 */
package com.lanrilor.storage.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanrilor.storage.entity.HostRecord;
import com.lanrilor.storage.entity.PinConverter;
import com.lanrilor.storage.entity.PinSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CertificatePinningHostDao implements HostRecordDao {
    private final RoomDatabase __db;
    private final EntityDeletionOrUpdateAdapter<HostRecord> __deletionAdapterOfHostRecord;
    private final EntityDeletionOrUpdateAdapter<HostRecord> __updateAdapterOfHostRecord;
    private final EntityInsertionAdapter<HostRecord> __insertionAdapterOfHostRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * One PinConverter is shared by the insert and update binders and all three readers, so a
     * value written through a from-method is read back through the matching to-method.
     */
    private final PinConverter converter = new PinConverter();

    /**
     * Returns an empty list: no converter classes are declared for this DAO, and the pin fields
     * are converted by hand through the converter field instead.
     */
    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }

    public CertificatePinningHostDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfHostRecord = new EntityInsertionAdapter<HostRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif(?, 0) stores NULL in place of an id of 0, so a record with id 0 binds
                // NULL for `_id` while a record with id 7 binds 7, and OR ABORT makes a constraint
                // conflict throw instead of replacing or skipping a row.
                return "INSERT OR ABORT INTO `CertificatePinningHost` (`host`,`pin_source`,`pin_version`,`_id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, HostRecord entity) {
                // Host is nullable on insert: a null host binds SQL NULL rather than reaching
                // bindString.
                if (entity.getHost() == null) {
                    lifecycle.bindNull(1);
                } else {
                    lifecycle.bindString(1, entity.getHost());
                }
                // A null Integer from the converter is stored as NULL; any other value is widened
                // to a long for bindLong.
                Integer numFromPinSource = CertificatePinningHostDao.this.converter.fromPinSource(entity.getPinSource());
                if (numFromPinSource == null) {
                    lifecycle.bindNull(2);
                } else {
                    lifecycle.bindLong(2, numFromPinSource.intValue());
                }
                Integer numFromPinVersion = CertificatePinningHostDao.this.converter.fromPinVersion(entity.getPinVersion());
                if (numFromPinVersion == null) {
                    lifecycle.bindNull(3);
                } else {
                    lifecycle.bindLong(3, numFromPinVersion.intValue());
                }
                // Bound last because it fills the fourth placeholder, the one wrapped in nullif.
                lifecycle.bindLong(4, entity.getId());
            }
        };
        this.__deletionAdapterOfHostRecord = new EntityDeletionOrUpdateAdapter<HostRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `CertificatePinningHost` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, HostRecord entity) {
                // The delete matches `_id` against getId, the field that carries the row
                // id. A record whose value matches no row removes nothing.
                lifecycle.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfHostRecord = new EntityDeletionOrUpdateAdapter<HostRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Every column is rewritten, `_id` included, and the same `_id` selects the row,
                // so one call changes the matching row in place or changes nothing.
                return "UPDATE OR ABORT `CertificatePinningHost` SET `host` = ?,`pin_source` = ?,`pin_version` = ?,`_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, HostRecord entity) {
                lifecycle.bindString(1, entity.getHost());
                Integer numFromPinSource = CertificatePinningHostDao.this.converter.fromPinSource(entity.getPinSource());
                if (numFromPinSource == null) {
                    lifecycle.bindNull(2);
                } else {
                    lifecycle.bindLong(2, numFromPinSource.intValue());
                }
                Integer numFromPinVersion = CertificatePinningHostDao.this.converter.fromPinVersion(entity.getPinVersion());
                if (numFromPinVersion == null) {
                    lifecycle.bindNull(3);
                } else {
                    lifecycle.bindLong(3, numFromPinVersion.intValue());
                }
                // Parameters 4 and 5 both take getId: the SET keeps the key unchanged while the
                // WHERE picks the row, so a record with id 7 rewrites only the row whose `_id` is
                // 7.
                lifecycle.bindLong(4, entity.getId());
                lifecycle.bindLong(5, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // No WHERE clause, so every row of the table is removed.
                return "DELETE FROM CertificatePinningHost";
            }
        };
    }

    /**
     * Inserts one record in its own transaction and returns the rowid reported by
     * insertAndReturnId for the new row.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public long insert(HostRecord hostName) {
        // Room's check that this blocking call is not made inside a suspending transaction; every
        // method in this class runs it before touching the database.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // setTransactionSuccessful() is reached only when the insert returns. If it throws,
            // endTransaction() still runs in the finally but setTransactionSuccessful() is skipped.
            long insertAndReturnId = this.__insertionAdapterOfHostRecord.insertAndReturnId(hostName);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Deletes the row whose `_id` equals the record's getId; the adapter's row count is dropped,
     * so deleting a record that matches no row finishes without any signal.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public void delete(HostRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfHostRecord.handle(record);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the number of rows the update changed, which is 0 when no row has the record's id.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public int update(HostRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int handle = this.__updateAdapterOfHostRecord.handle(record);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Clears the whole table in one transaction through the shared prepared statement.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before beginTransaction() and released after endTransaction(), even when the
        // delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    /**
     * Reads every row; the query has no ORDER BY, so callers get rows in whatever order SQLite
     * returns them.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public List<HostRecord> getAll() {
        // Takes a query object with 0 bind arguments; release() in the finally hands it back after
        // the cursor is closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CertificatePinningHost", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Column indexes are looked up by name once before the loop; getColumnIndexOrThrow
            // throws if any of the four columns is absent from the result.
            int hostColumn = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int pinSourceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_source");
            int pinVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_version");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // Presized to the row count; an empty table yields an empty list, never null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String string = cursor.isNull(hostColumn) ? null : cursor.getString(hostColumn);
                // The isNull check keeps a NULL column apart from a stored number, so toPinSource
                // receives null instead of whatever getInt would return for NULL.
                Integer pinSourceValue = cursor.isNull(pinSourceColumn) ? null : Integer.valueOf(cursor.getInt(pinSourceColumn));
                PinSource pinSource = this.converter.toPinSource(pinSourceValue);
                Integer pinVersionValue = cursor.isNull(pinVersionColumn) ? null : Integer.valueOf(cursor.getInt(pinVersionColumn));
                HostRecord hostRecord = new HostRecord(string, pinSource, this.converter.toPinVersion(pinVersionValue));
                // `_id` is read back through setId, the same field the insert binds and the
                // delete matches.
                hostRecord.setId(cursor.getLong(idColumn));
                arrayList.add(hostRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Builds an IN query with one placeholder per list entry, e.g. three hosts give `host IN
     * (?,?,?)` bound as arguments 1 to 3 in list order.
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public List<HostRecord> findByHosts(List<String> list) {
        StringBuilder queryBuilder = StringUtil.newStringBuilder();
        // Matching here is exact and case-sensitive, unlike findByHost, which compares lower-cased
        // values.
        queryBuilder.append("SELECT * FROM CertificatePinningHost WHERE host IN (");
        // A null list throws here at size() before any query is built.
        int i = list.size();
        // An empty list appends no placeholders and gives `IN ()`, which SQLite accepts and which
        // matches no rows.
        StringUtil.appendPlaceholders(queryBuilder, i);
        queryBuilder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(queryBuilder.toString(), i + 0);
        int argIndex = 1;
        for (String str : list) {
            // A null entry binds NULL, and NULL never compares equal under IN, so it adds no rows
            // to the result.
            if (str == null) {
                query.bindNull(argIndex);
            } else {
                query.bindString(argIndex, str);
            }
            argIndex++;
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int hostColumn = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int pinSourceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_source");
            int pinVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_version");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String string = cursor.isNull(hostColumn) ? null : cursor.getString(hostColumn);
                Integer pinSourceValue = cursor.isNull(pinSourceColumn) ? null : Integer.valueOf(cursor.getInt(pinSourceColumn));
                PinSource pinSource = this.converter.toPinSource(pinSourceValue);
                Integer pinVersionValue = cursor.isNull(pinVersionColumn) ? null : Integer.valueOf(cursor.getInt(pinVersionColumn));
                HostRecord hostRecord = new HostRecord(string, pinSource, this.converter.toPinVersion(pinVersionValue));
                hostRecord.setId(cursor.getLong(idColumn));
                arrayList.add(hostRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Looks up one host case-insensitively by lower-casing both sides; SQLite's built-in lower()
     * folds only ASCII letters, so "Pins.Test" matches a stored "pins.test".
     */
    @Override // com.lanrilor.storage.dao.HostRecordDao
    public HostRecord findByHost(String hostName) {
        HostRecord hostRecord;
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CertificatePinningHost WHERE lower(host) = lower(?)", 1);
        // A null hostName binds NULL, lower(NULL) is NULL and the comparison is never true, so the
        // method returns null.
        if (hostName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, hostName);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int hostColumn = CursorUtil.getColumnIndexOrThrow(cursor, "host");
            int pinSourceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_source");
            int pinVersionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "pin_version");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // Only the first row is used; if several rows match, which one comes first is not
            // fixed because there is no ORDER BY, and no match gives null.
            if (cursor.moveToFirst()) {
                String string = cursor.isNull(hostColumn) ? null : cursor.getString(hostColumn);
                Integer pinSourceValue = cursor.isNull(pinSourceColumn) ? null : Integer.valueOf(cursor.getInt(pinSourceColumn));
                PinSource pinSource = this.converter.toPinSource(pinSourceValue);
                Integer pinVersionValue = cursor.isNull(pinVersionColumn) ? null : Integer.valueOf(cursor.getInt(pinVersionColumn));
                HostRecord hostRecord2 = new HostRecord(string, pinSource, this.converter.toPinVersion(pinVersionValue));
                hostRecord2.setId(cursor.getLong(idColumn));
                hostRecord = hostRecord2;
            } else {
                hostRecord = null;
            }
            return hostRecord;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
