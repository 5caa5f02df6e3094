/*
 * Stores and reads certificate pin rows in the CertificatePinningKeys table, each tied to a host
 * row through host_id. The constructor prepares insert, update and delete adapters and two shared
 * delete statements, one for all rows and one for all rows of a single host_id. Each write runs in
 * its own transaction. The read methods build an IN query over a list of host ids or pin strings
 * and rebuild CertificateRecords from host_id, key and cert. The value reached through
 * getUpdatedAt and setUpdatedAt is what every statement here binds to, or reads from, the `_id`
 * column, so it acts as the row id.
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

import com.lanrilor.storage.entity.CertificateRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CertificatePinningKeyDao implements CertificateRecordDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<CertificateRecord> __insertionAdapterOfCertificateRecord;
    private final EntityDeletionOrUpdateAdapter<CertificateRecord> __updateAdapterOfCertificateRecord;
    private final EntityDeletionOrUpdateAdapter<CertificateRecord> __deletionAdapterOfCertificateRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByHostId;

    /**
     * Returns an empty list: every column is bound and read directly as a long, String or byte[].
     */
    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }

    public CertificatePinningKeyDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfCertificateRecord = new EntityInsertionAdapter<CertificateRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // The column order host_id, key, cert, _id fixes the bind order below; nullif(?,
                // 0) stores NULL in place of 0, so a record whose getUpdatedAt is 0 binds NULL for
                // `_id` while 12 binds 12, and OR ABORT throws on a constraint conflict.
                return "INSERT OR ABORT INTO `CertificatePinningKeys` (`host_id`,`key`,`cert`,`_id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, CertificateRecord entity) {
                // host_id is always bound as a number here, with no NULL branch like the ones for
                // key and cert.
                lifecycle.bindLong(1, entity.getHostId());
                // key and cert are nullable: null pin text binds NULL, and null certificate bytes
                // bind NULL rather than an empty blob.
                if (entity.getPinText() == null) {
                    lifecycle.bindNull(2);
                } else {
                    lifecycle.bindString(2, entity.getPinText());
                }
                if (entity.getCertificateData() == null) {
                    lifecycle.bindNull(3);
                } else {
                    lifecycle.bindBlob(3, entity.getCertificateData());
                }
                // getUpdatedAt fills the `_id` placeholder; the readers restore the same column
                // through setUpdatedAt.
                lifecycle.bindLong(4, entity.getUpdatedAt());
            }
        };
        this.__updateAdapterOfCertificateRecord = new EntityDeletionOrUpdateAdapter<CertificateRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // `_id` is set to its own value and also selects the row, so one update rewrites a
                // single row or none.
                return "UPDATE OR ABORT `CertificatePinningKeys` SET `host_id` = ?,`key` = ?,`cert` = ?,`_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, CertificateRecord entity) {
                lifecycle.bindLong(1, entity.getHostId());
                if (entity.getPinText() == null) {
                    lifecycle.bindNull(2);
                } else {
                    lifecycle.bindString(2, entity.getPinText());
                }
                if (entity.getCertificateData() == null) {
                    lifecycle.bindNull(3);
                } else {
                    lifecycle.bindBlob(3, entity.getCertificateData());
                }
                // Parameter 4 writes back the same `_id` the WHERE clause matches, so the key
                // never changes through update.
                lifecycle.bindLong(4, entity.getUpdatedAt());
                // the row id is bound again for the WHERE clause
                lifecycle.bindLong(5, entity.getUpdatedAt());
            }
        };
        this.__deletionAdapterOfCertificateRecord = new EntityDeletionOrUpdateAdapter<CertificateRecord>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM `CertificatePinningKeys` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement lifecycle, CertificateRecord entity) {
                // Only getUpdatedAt is bound, matched against `_id`; host_id, key and cert play no
                // part in choosing which row is removed.
                lifecycle.bindLong(1, entity.getUpdatedAt());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM CertificatePinningKeys";
            }
        };
        this.__preparedStmtOfDeleteByHostId = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Removes every key row for one host_id; deleteByHostId binds the id before its
                // transaction starts.
                return "DELETE FROM CertificatePinningKeys WHERE host_id = ?";
            }
        };
    }

    /**
     * Returns the rowid reported by insertAndReturnId for the newly inserted row.
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public long insert(CertificateRecord record) {
        // setTransactionSuccessful() is reached only when the insert returns. A throw from OR
        // ABORT skips it, while endTransaction()
        // in the finally still runs.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long insertAndReturnId = this.__insertionAdapterOfCertificateRecord.insertAndReturnId(record);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the changed-row count from the adapter: 0 when no row has the record's `_id` value.
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public int update(CertificateRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int handle = this.__updateAdapterOfCertificateRecord.handle(record) + 0;
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Unlike the host DAO's delete, this returns how many rows were removed, 0 when no `_id`
     * matches.
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public int delete(CertificateRecord record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            int handle = this.__deletionAdapterOfCertificateRecord.handle(record);
            this.__db.setTransactionSuccessful();
            return handle;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before beginTransaction() and released in the finally, after
        // endTransaction(), even when the delete throws.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // The row count from executeUpdateDelete is discarded; deleteAll reports nothing to
            // the caller.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    /**
     * Deletes all key rows of one host and returns how many went, e.g. a host with three pins
     * gives 3 and a hostId with no rows gives 0.
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public int deleteByHostId(long hostId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteByHostId.acquire();
        // The host id is bound before beginTransaction, and the statement is released in the
        // finally after endTransaction, even when the delete throws.
        acquire.bindLong(1, hostId);
        this.__db.beginTransaction();
        try {
            int _result = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByHostId.release(acquire);
        }
    }

    /**
     * Builds `host_id IN (?,...)` with one placeholder per entry, so ids 4 and 9 bind as arguments
     * 1 and 2; an empty list gives `IN ()`, which matches no rows, and a null list throws at
     * size().
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public List<CertificateRecord> findByHostIds(List<Long> list) {
        StringBuilder queryBuilder = StringUtil.newStringBuilder();
        queryBuilder.append("SELECT * FROM CertificatePinningKeys WHERE host_id IN (");
        int i = list.size();
        StringUtil.appendPlaceholders(queryBuilder, i);
        queryBuilder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(queryBuilder.toString(), i + 0);
        int argIndex = 1;
        for (Long l : list) {
            // A null Long binds NULL, which matches no host_id under IN; any other value is
            // unboxed to a long.
            if (l == null) {
                query.bindNull(argIndex);
            } else {
                query.bindLong(argIndex, l);
            }
            argIndex++;
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int hostIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "host_id");
            int keyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int certColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cert");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // host_id is read with getLong and no null check, matching the insert and update,
                // which always bind a number there.
                long j = cursor.getLong(hostIdColumn);
                String string = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
                byte[] blob = cursor.isNull(certColumn) ? null : cursor.getBlob(certColumn);
                CertificateRecord certificateRecord = new CertificateRecord(j, string, blob);
                // The `_id` column goes back into the record through setUpdatedAt, the same value
                // the update and delete adapters bind.
                certificateRecord.setUpdatedAt(cursor.getLong(idColumn));
                arrayList.add(certificateRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Same shape as findByHostIds, but each pin string is compared exactly against the `key`
     * column, which is written in backticks in the SQL.
     */
    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public List<CertificateRecord> findByPins(List<String> list) {
        StringBuilder queryBuilder = StringUtil.newStringBuilder();
        queryBuilder.append("SELECT * FROM CertificatePinningKeys WHERE `key` IN (");
        int i = list.size();
        StringUtil.appendPlaceholders(queryBuilder, i);
        queryBuilder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(queryBuilder.toString(), i + 0);
        int argIndex = 1;
        for (String str : list) {
            // A null entry binds NULL and matches no row; the other entries bind as strings in
            // list order.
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
            int hostIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "host_id");
            int keyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "key");
            int certColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cert");
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            // Presized to the row count; when no pin matches, an empty list is returned, never
            // null.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long j = cursor.getLong(hostIdColumn);
                String string = cursor.isNull(keyColumn) ? null : cursor.getString(keyColumn);
                byte[] blob = cursor.isNull(certColumn) ? null : cursor.getBlob(certColumn);
                CertificateRecord certificateRecord = new CertificateRecord(j, string, blob);
                certificateRecord.setUpdatedAt(cursor.getLong(idColumn));
                arrayList.add(certificateRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
