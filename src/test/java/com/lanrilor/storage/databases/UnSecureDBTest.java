package com.lanrilor.storage.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrilor.storage.entity.CertificateRecord;
import com.lanrilor.storage.entity.HostRecord;
import com.lanrilor.storage.entity.PinSource;
import com.lanrilor.storage.entity.PinVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnSecureDBTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Drops the singleton so each test builds the database from what is on disk.
        UnSecureDB.resetInstance();
    }

    @After
    public void tearDown() {
        UnSecureDB.resetInstance();
    }

    @Test
    public void freshDatabaseStoresPinnedHostsAndTheirKeys() {
        UnSecureDB db = UnSecureDB.Companion.getOrCreate(context);
        HostRecord host = new HostRecord("gateway.example", PinSource.AUTODISCOVERY, PinVersion.V2);
        long hostId = db.getStorageDao().insert(host);
        CertificateRecord key = new CertificateRecord(hostId, "pin-1", new byte[]{1, 2});
        db.getSecureStorageDao().insert(key);

        // The lookup ignores case, as the mixed-case host shows.
        HostRecord found = db.getStorageDao().findByHost("GATEWAY.example");
        assertEquals(hostId, found.getId());
        assertEquals(PinSource.AUTODISCOVERY, found.getPinSource());
        assertEquals(PinVersion.V2, found.getPinVersion());
        List<CertificateRecord> keys = db.getSecureStorageDao().findByHostIds(Collections.singletonList(hostId));
        assertEquals("pin-1", keys.get(0).getPin());
        // Pins that are not stored are ignored, so one record matches.
        assertEquals(1, db.getSecureStorageDao().findByPins(Arrays.asList("pin-1", "other")).size());

        // the pinned host's keys must go first: its foreign key is enforced
        try {
            db.getStorageDao().delete(found);
            fail("a host with keys was deleted");
        } catch (SQLiteConstraintException expected) {
        }
        // Returns the number of rows deleted.
        assertEquals(1, db.getSecureStorageDao().deleteByHostId(hostId));
        db.getStorageDao().delete(found);
        assertNull(db.getStorageDao().findByHost("gateway.example"));

        // the raw tables of the callback are there too
        try (Cursor cursor = db.query("SELECT * FROM SQLCipherRawKey", null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void versionOneDatabaseMigratesToTen() {
        File file = context.getDatabasePath("awsdk2.db");
        // The file is built by hand with the framework's SQLite, in the old schema.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE CertificatePinningHost(_id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT NOT NULL)");
        old.execSQL("CREATE TABLE CertificatePinningKeys(_id INTEGER PRIMARY KEY AUTOINCREMENT, host_id INTEGER NOT NULL, key TEXT NOT NULL)");
        old.execSQL("INSERT INTO CertificatePinningHost(_id, host) VALUES (5, 'vpn.example')");
        old.execSQL("INSERT INTO CertificatePinningKeys(_id, host_id, key) VALUES (7, 5, 'old-pin')");
        // Version 1 makes Room run every migration from 1 when it opens the file.
        old.setVersion(1);
        // Closed so Room opens the file alone.
        old.close();

        UnSecureDB db = UnSecureDB.Companion.getOrCreate(context);
        HostRecord host = db.getStorageDao().findByHost("vpn.example");
        // Row ids are kept, so keys still point at their host.
        assertEquals(5, host.getId());
        // Migrated hosts are marked V1.
        assertEquals(PinVersion.V1, host.getPinVersion());
        CertificateRecord key = db.getSecureStorageDao().findByPins(Collections.singletonList("old-pin")).get(0);
        // The old key row's _id, 7, ends up as updatedAt.
        assertEquals(7, key.getUpdatedAt());
        // The old schema had no certificate column, so it is null after migrating.
        assertNull(key.getCertificate());
        // RevocationStatus must exist with its later columns once the migrations have run.
        try (Cursor cursor = db.query("SELECT role, usagePolicyErrors FROM RevocationStatus", null)) {
            assertTrue(cursor.getColumnCount() == 2);
        }
    }
}
