// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load on the JVM.
// The database is Android's own SQLite; it is not encrypted, but it is bound to its key: the file
// records a digest of the key it was created with (PRAGMA application_id), and opening it with any
// other key fails as SQLCipher does (a passphrase and the raw key SQLCipher derives from it are one
// key). cipher_* pragmas concern a cipher this stand-in lacks, so SQLite ignores them, and
// cipher_migrate has no older format to migrate.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;
import java.util.concurrent.Callable;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    /**
     * SQLCipher's CursorFactory declares a method that builds the cursors queries return; this
     * stub declares none.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Nothing native to load in the stand-in. */
    public static void loadLibs(Context context) {
    }

    static SQLiteDatabase openOrCreate(File file, String key, SQLiteDatabaseHook hook) {
        boolean created = !file.exists() || file.length() == 0;
        SQLiteDatabase database = call(() -> new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null)));
        try {
            if (hook != null) {
                hook.preKey(database);
            }
            database.checkKey(key, created);
            if (hook != null) {
                hook.postKey(database);
            }
            return database;
        } catch (RuntimeException e) {
            database.close();
            throw e;
        }
    }

    private void checkKey(String key, boolean created) {
        int keyId = keyId(key);
        if (created && keyId != 0) {
            execSQL("PRAGMA application_id = " + keyId);
        } else if (longForQuery("PRAGMA application_id") != keyId) {
            throw new SQLiteException("file is not a database");
        }
    }

    private static int keyId(String key) {
        if (key.isEmpty()) {
            return 0;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyMaterial(key));
            int id = (digest[0] & 0xff) << 24 | (digest[1] & 0xff) << 16 | (digest[2] & 0xff) << 8 | (digest[3] & 0xff);
            return id == 0 ? 1 : id;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SQLCipher's key: a raw key x'...' (32 bytes in hex) as it is; a passphrase derived with
     * PBKDF2-HMAC-SHA1, 64000 rounds (SQLCipher 3, the compatibility the SDK's hook sets), over the
     * file's salt, its first 16 bytes (here SQLite's own header). So a passphrase and the raw key
     * derived from it open the same file, as in SQLCipher.
     */
    private static byte[] keyMaterial(String key) throws GeneralSecurityException {
        if (key.matches("[xX]'[0-9A-Fa-f]{64}'")) {
            byte[] raw = new byte[32];
            for (int i = 0; i < raw.length; i++) {
                raw[i] = (byte) Integer.parseInt(key.substring(2 + 2 * i, 4 + 2 * i), 16);
            }
            return raw;
        }
        byte[] salt = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(key.toCharArray(), salt, 64000, 256)).getEncoded();
    }

    private long longForQuery(String sql) {
        return call(() -> DatabaseUtils.longForQuery(db, sql, null));
    }

    int getVersion() {
        return db.getVersion();
    }

    void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public void execSQL(String sql) {
        call(() -> {
            db.execSQL(sql);
            return null;
        });
    }

    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        // This stub always answers 0 without touching the file. SQLCipher runs the migration and
        // returns 0 only when it succeeds.
        if (sql.trim().toLowerCase().startsWith("pragma cipher_migrate")) {
            MatrixCursor result = new MatrixCursor(new String[]{"cipher_migrate"});
            result.addRow(new Object[]{0});
            return new ResultCursor(result);
        }
        return new ResultCursor(call(() -> db.rawQuery(sql, selectionArgs)));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new ResultCursor(call(() -> db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return call(() -> db.insert(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return call(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> db.delete(table, whereClause, whereArgs));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /** Runs an Android SQLite call, reporting its SQL errors as SQLCipher's SQLiteException. */
    private static <T> T call(Callable<T> work) {
        try {
            return work.call();
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class ResultCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        ResultCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
