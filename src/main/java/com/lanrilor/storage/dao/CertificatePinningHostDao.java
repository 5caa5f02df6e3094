package com.lanrilor.storage.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.b1.b;
import androidx.room.b1.c;
import androidx.room.g0;
import androidx.room.h0;
import androidx.room.v0;
import androidx.room.y0;

import com.lanrilor.storage.entity.HostRecord;
import com.lanrilor.storage.entity.PinConverter;
import com.lanrilor.storage.entity.PinSource;

import e.p.a.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the CertificatePinningHost table, with columns host, pin_source, pin_version and
 * _id. PinConverter maps pin source and version to integers in both directions, and a null from it
 * is stored as NULL.
 */
public final class CertificatePinningHostDao implements HostRecordDao {
    private final RoomDatabase __db;
    private final g0<HostRecord> __deletionAdapterOfHostRecord;
    private final h0<HostRecord> __insertionAdapterOfHostRecord;
    private final y0 __preparedStmtOfDeleteAll;
    private final PinConverter converter = new PinConverter();

    public static List<Class<?>> getConverters() {
        return Collections.emptyList();
    }

    public CertificatePinningHostDao(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfHostRecord = new h0<HostRecord>(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                // nullif turns an `_id` of 0 into NULL, so this statement never writes 0 as the
                // key. Any other value is inserted as given, and a clash throws because of OR
                // ABORT.
                return "INSERT OR ABORT INTO `CertificatePinningHost` (`host`,`pin_source`,`pin_version`,`_id`) VALUES (?,?,?,nullif(?, 0))";
            }

            @Override
            public void g(f_2 lifecycle, HostRecord entity) {
                if (entity.getHost() == null) {
                    lifecycle.bindNull(1);
                } else {
                    lifecycle.bindString(1, entity.getHost());
                }
                // The converter's Integer is bound as NULL when null and otherwise unboxed into a
                // long. Without the null check, unboxing would throw.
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
                lifecycle.bindLong(4, entity.getUpdatedAt());
            }
        };
        this.__deletionAdapterOfHostRecord = new g0<HostRecord>(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                return "DELETE FROM `CertificatePinningHost` WHERE `_id` = ?";
            }

            @Override
            public void g(f_2 lifecycle, HostRecord entity) {
                // The delete matches `_id` against getUpdatedAt, the field that carries the row
                // id. A record whose value matches no row removes nothing.
                lifecycle.bindLong(1, entity.getUpdatedAt());
            }
        };
        this.__preparedStmtOfDeleteAll = new y0(roomDatabase) {
            @Override // androidx.room.y0
            public String d() {
                return "DELETE FROM CertificatePinningHost";
            }
        };
    }

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public long e(HostRecord hostName) {
        this.__db.b();
        this.__db.c();
        try {
            // A() is reached only when the insert returns. If it throws, h() still runs in the
            // finally but A() is skipped.
            long insertAndReturnId = this.__insertionAdapterOfHostRecord.i(hostName);
            this.__db.A();
            return insertAndReturnId;
        } finally {
            this.__db.h();
        }
    }

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public void f(HostRecord record) {
        this.__db.b();
        this.__db.c();
        try {
            this.__deletionAdapterOfHostRecord.h(record);
            this.__db.A();
        } finally {
            this.__db.h();
        }
    }

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public void a() {
        this.__db.b();
        // The statement is acquired before c() and returned through f after h(), even when the
        // delete throws.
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

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public List<HostRecord> b() {
        // This reads every host row with no filter, so an empty table gives an empty list.
        v0 v0VarD = v0.d("SELECT * FROM CertificatePinningHost", 0);
        this.__db.b();
        Cursor cursorB = c.b(this.__db, v0VarD, false, null);
        try {
            int iE = b.e(cursorB, "host");
            int iE2 = b.e(cursorB, "pin_source");
            int iE3 = b.e(cursorB, "pin_version");
            int iE4 = b.e(cursorB, "_id");
            ArrayList arrayList = new ArrayList(cursorB.getCount());
            while (cursorB.moveToNext()) {
                String string = cursorB.isNull(iE) ? null : cursorB.getString(iE);
                // isNull is checked first so that a NULL column reaches the converter as null
                // rather than as a number.
                Integer numValueOf = cursorB.isNull(iE2) ? null : Integer.valueOf(cursorB.getInt(iE2));
                PinSource pinSource = this.converter.toPinSource(numValueOf);
                Integer numValueOf2 = cursorB.isNull(iE3) ? null : Integer.valueOf(cursorB.getInt(iE3));
                HostRecord hostRecord = new HostRecord(string, pinSource, this.converter.toPinVersion(numValueOf2));
                // `_id` is read back through setUpdatedAt, the same field the insert binds and the
                // delete matches.
                hostRecord.setUpdatedAt(cursorB.getLong(iE4));
                arrayList.add(hostRecord);
            }
            return arrayList;
        } finally {
            cursorB.close();
            v0VarD.k();
        }
    }

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public List<HostRecord> c(List<String> list) {
        StringBuilder stringBuilderNewStringBuilder = androidx.room.b1.f_2.b();
        // host is compared as stored, without the lower() folding used in d, so a list entry
        // differing only in case finds nothing.
        stringBuilderNewStringBuilder.append("SELECT * FROM CertificatePinningHost WHERE host IN (");
        int i = list.size();
        androidx.room.b1.f_2.a(stringBuilderNewStringBuilder, i);
        stringBuilderNewStringBuilder.append(")");
        v0 v0VarD = v0.d(stringBuilderNewStringBuilder.toString(), i + 0);
        int i2 = 1;
        // A null element is bound as NULL and never matches. An empty list binds no arguments.
        for (String str : list) {
            if (str == null) {
                v0VarD.bindNull(i2);
            } else {
                v0VarD.bindString(i2, str);
            }
            i2++;
        }
        this.__db.b();
        Cursor cursorB = c.b(this.__db, v0VarD, false, null);
        try {
            int iE = b.e(cursorB, "host");
            int iE2 = b.e(cursorB, "pin_source");
            int iE3 = b.e(cursorB, "pin_version");
            int iE4 = b.e(cursorB, "_id");
            ArrayList arrayList = new ArrayList(cursorB.getCount());
            while (cursorB.moveToNext()) {
                String string = cursorB.isNull(iE) ? null : cursorB.getString(iE);
                Integer numValueOf = cursorB.isNull(iE2) ? null : Integer.valueOf(cursorB.getInt(iE2));
                PinSource pinSource = this.converter.toPinSource(numValueOf);
                Integer numValueOf2 = cursorB.isNull(iE3) ? null : Integer.valueOf(cursorB.getInt(iE3));
                HostRecord hostRecord = new HostRecord(string, pinSource, this.converter.toPinVersion(numValueOf2));
                hostRecord.setUpdatedAt(cursorB.getLong(iE4));
                arrayList.add(hostRecord);
            }
            return arrayList;
        } finally {
            cursorB.close();
            v0VarD.k();
        }
    }

    @Override // com.lanrilor.storage.dao.HostRecordDao
    public HostRecord d(String hostName) {
        HostRecord hostRecord;
        // The match is case-insensitive through SQLite lower(), which by default folds only ASCII
        // letters. A null hostName binds NULL, lower(NULL) is NULL, so nothing matches and null is
        // returned.
        v0 v0VarD = v0.d("SELECT * FROM CertificatePinningHost WHERE lower(host) = lower(?)", 1);
        if (hostName == null) {
            v0VarD.bindNull(1);
        } else {
            v0VarD.bindString(1, hostName);
        }
        this.__db.b();
        Cursor cursorB = c.b(this.__db, v0VarD, false, null);
        try {
            int iE = b.e(cursorB, "host");
            int iE2 = b.e(cursorB, "pin_source");
            int iE3 = b.e(cursorB, "pin_version");
            int iE4 = b.e(cursorB, "_id");
            // Only the first row is read. Several hosts may differ only in case, and with no ORDER
            // BY, which one comes first is not fixed.
            if (cursorB.moveToFirst()) {
                String string = cursorB.isNull(iE) ? null : cursorB.getString(iE);
                Integer numValueOf = cursorB.isNull(iE2) ? null : Integer.valueOf(cursorB.getInt(iE2));
                PinSource pinSource = this.converter.toPinSource(numValueOf);
                Integer numValueOf2 = cursorB.isNull(iE3) ? null : Integer.valueOf(cursorB.getInt(iE3));
                HostRecord hostRecord2 = new HostRecord(string, pinSource, this.converter.toPinVersion(numValueOf2));
                hostRecord2.setUpdatedAt(cursorB.getLong(iE4));
                hostRecord = hostRecord2;
            } else {
                hostRecord = null;
            }
            return hostRecord;
        } finally {
            // The cursor is closed and the query released on every path, including a throw from
            // the converter.
            cursorB.close();
            v0VarD.k();
        }
    }
}
