// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library cannot load on the JVM:
// opens a keyed database file, creating or upgrading it to the helper's version.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    /**
     * The factory argument is ignored, so queries always return plain wrapped cursors. SQLCipher's
     * helper passes the factory on to the database.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return open(password == null ? "" : new String(password));
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return open(password == null ? "" : password);
    }

    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        return getWritableDatabase(password);
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = null;
    }

    private SQLiteDatabase open(String key) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreate(file, key, hook);
        try {
            int current = db.getVersion();
            if (current > version) {
                throw new SQLiteException("Can't downgrade database from version " + current + " to " + version);
            }
            if (current != version) {
                db.beginTransaction();
                try {
                    if (current == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, current, version);
                    }
                    db.setVersion(version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        database = db;
        return db;
    }
}
