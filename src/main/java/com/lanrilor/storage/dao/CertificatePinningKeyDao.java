package com.lanrilor.storage.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.b1.b;
import androidx.room.b1.c;
import androidx.room.g0;
import androidx.room.h0;
import androidx.room.v0;
import androidx.room.y0;

import com.lanrilor.storage.entity.CertificateRecord;

import e.p.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the CertificatePinningKeys table, with columns host_id, key, cert and _id. The
 * `_id` column travels in and out of CertificateRecord through getUpdatedAt and setUpdatedAt, so
 * those two must stay paired with that column.
 */
public final class CertificatePinningKeyDao implements CertificateRecordDao {
    private final RoomDatabase __db;
    private final h0<CertificateRecord> __insertionAdapterOfCertificateRecord;
    private final g0<CertificateRecord> __updateAdapterOfCertificateRecord;
    private final y0 __preparedStmtOfDeleteAll;
    private final y0 __preparedStmtOfDeleteByHostId;

    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }

    public CertificatePinningKeyDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfCertificateRecord = new h0<CertificateRecord>(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                // nullif turns an `_id` of 0 into NULL, so this statement never writes 0 as the
                // key. Any other value is inserted as given, and OR ABORT makes a clash throw
                // rather than replace the row.
                return "INSERT OR ABORT INTO `CertificatePinningKeys` (`host_id`,`key`,`cert`,`_id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void g(f_2 lifecycle, CertificateRecord entity) {
                lifecycle.bindLong(1, entity.getHostId());
                // key and cert are nullable. A null field is bound as NULL, and the queries below
                // read it back as null through isNull.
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
                lifecycle.bindLong(4, entity.getUpdatedAt());
            }
        };
        this.__updateAdapterOfCertificateRecord = new g0<CertificateRecord>(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                // `_id` is both set and matched, and slots 4 and 5 get the same value, so an
                // update never moves a row to another key.
                return "UPDATE OR ABORT `CertificatePinningKeys` SET `host_id` = ?,`key` = ?,`cert` = ?,`_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void g(f_2 lifecycle, CertificateRecord entity) {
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
                lifecycle.bindLong(4, entity.getUpdatedAt());
                // the row id is bound again for the WHERE clause
                lifecycle.bindLong(5, entity.getUpdatedAt());
            }
        };
        this.__preparedStmtOfDeleteAll = new y0(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                return "DELETE FROM CertificatePinningKeys";
            }
        };
        this.__preparedStmtOfDeleteByHostId = new y0(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                return "DELETE FROM CertificatePinningKeys WHERE host_id = ?";
            }
        };
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public long c(CertificateRecord record) {
        // A() is reached only when the insert returns. A throw from OR ABORT skips it, while h()
        // in the finally still runs.
        this.__db.b();
        this.__db.c();
        try {
            long insertAndReturnId = this.__insertionAdapterOfCertificateRecord.i(record);
            this.__db.A();
            return insertAndReturnId;
        } finally {
            this.__db.h();
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public int b(CertificateRecord record) {
        this.__db.b();
        this.__db.c();
        try {
            int handle = this.__updateAdapterOfCertificateRecord.h(record) + 0;
            this.__db.A();
            return handle;
        } finally {
            this.__db.h();
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public void a() {
        this.__db.b();
        // The statement is acquired before c() and handed back through f in the finally, after
        // h(), even when the delete throws.
        f_2 acquire = this.__preparedStmtOfDeleteAll.a();
        this.__db.c();
        try {
            acquire.executeUpdateDelete();
            this.__db.A();
        } finally {
            this.__db.h();
            this.__preparedStmtOfDeleteAll.f(acquire);
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public int e(long hostId) {
        this.__db.b();
        f_2 acquire = this.__preparedStmtOfDeleteByHostId.a();
        acquire.bindLong(1, hostId);
        this.__db.c();
        try {
            // executeUpdateDelete gives the number of rows removed, so a host with no keys yields
            // 0.
            int _result = acquire.executeUpdateDelete();
            this.__db.A();
            return _result;
        } finally {
            this.__db.h();
            this.__preparedStmtOfDeleteByHostId.f(acquire);
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public List<CertificateRecord> f(List<Long> list) {
        StringBuilder stringBuilderNewStringBuilder = androidx.room.b1.f_2.b();
        stringBuilderNewStringBuilder.append("SELECT * FROM CertificatePinningKeys WHERE host_id IN (");
        int i = list.size();
        androidx.room.b1.f_2.a(stringBuilderNewStringBuilder, i);
        stringBuilderNewStringBuilder.append(")");
        // The query takes one argument per list element, bound from 1 in list order. An empty list
        // binds nothing.
        v0 v0VarD = v0.d(stringBuilderNewStringBuilder.toString(), i + 0);
        int i3 = 1;
        for (Long l : list) {
            // A null element is bound as NULL, which an IN test never matches, so it adds no rows.
            // Duplicate elements do not duplicate rows.
            if (l == null) {
                v0VarD.bindNull(i3);
            } else {
                v0VarD.bindLong(i3, l);
            }
            i3++;
        }
        this.__db.b();
        Cursor cursorB = c.b(this.__db, v0VarD, false, null);
        try {
            // The column indexes are resolved once, before the loop, and reused for every row.
            int iE = b.e(cursorB, "host_id");
            int iE2 = b.e(cursorB, "key");
            int iE3 = b.e(cursorB, "cert");
            int iE4 = b.e(cursorB, "_id");
            ArrayList arrayList = new ArrayList(cursorB.getCount());
            while (cursorB.moveToNext()) {
                long j = cursorB.getLong(iE);
                String string = cursorB.isNull(iE2) ? null : cursorB.getString(iE2);
                byte[] blob = cursorB.isNull(iE3) ? null : cursorB.getBlob(iE3);
                CertificateRecord certificateRecord = new CertificateRecord(j, string, blob);
                // `_id` is read back through setUpdatedAt, the same field the insert and update
                // bind to `_id`.
                certificateRecord.setUpdatedAt(cursorB.getLong(iE4));
                arrayList.add(certificateRecord);
            }
            return arrayList;
        } finally {
            // The cursor is closed and the query released even if mapping a row throws.
            cursorB.close();
            v0VarD.k();
        }
    }

    @Override // com.lanrilor.storage.dao.CertificateRecordDao
    public List<CertificateRecord> d(List<String> list) {
        StringBuilder stringBuilderNewStringBuilder = androidx.room.b1.f_2.b();
        // This is the same lookup as f, but keyed on `key`. The text must match exactly, with no
        // case folding.
        stringBuilderNewStringBuilder.append("SELECT * FROM CertificatePinningKeys WHERE `key` IN (");
        int i = list.size();
        androidx.room.b1.f_2.a(stringBuilderNewStringBuilder, i);
        stringBuilderNewStringBuilder.append(")");
        v0 v0VarD = v0.d(stringBuilderNewStringBuilder.toString(), i + 0);
        int i3 = 1;
        for (String str : list) {
            if (str == null) {
                v0VarD.bindNull(i3);
            } else {
                v0VarD.bindString(i3, str);
            }
            i3++;
        }
        this.__db.b();
        Cursor cursorB = c.b(this.__db, v0VarD, false, null);
        try {
            int iE = b.e(cursorB, "host_id");
            int iE2 = b.e(cursorB, "key");
            int iE3 = b.e(cursorB, "cert");
            int iE4 = b.e(cursorB, "_id");
            ArrayList arrayList = new ArrayList(cursorB.getCount());
            while (cursorB.moveToNext()) {
                long j = cursorB.getLong(iE);
                String string = cursorB.isNull(iE2) ? null : cursorB.getString(iE2);
                byte[] blob = cursorB.isNull(iE3) ? null : cursorB.getBlob(iE3);
                CertificateRecord certificateRecord = new CertificateRecord(j, string, blob);
                certificateRecord.setUpdatedAt(cursorB.getLong(iE4));
                arrayList.add(certificateRecord);
            }
            return arrayList;
        } finally {
            cursorB.close();
            v0VarD.k();
        }
    }
}
