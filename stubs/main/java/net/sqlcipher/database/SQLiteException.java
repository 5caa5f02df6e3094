// Stand-in for SQLCipher for Android (net.sqlcipher): the error its database calls throw.
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }

    SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
