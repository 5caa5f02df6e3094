// Stand-in for SQLCipher for Android (net.sqlcipher): the hook run around keying a database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
