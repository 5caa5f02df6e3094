/*
 * Implements DatabaseAccess by forwarding each call to the SQLCipher database that the subclass's
 * getDatabase returns, fetched again on every call. When that database is null, writes return -1,
 * query returns null, and transaction and close calls do nothing, so callers must check for these
 * results. Transaction calls are plain pass-throughs, so pairing begin, setTransactionSuccessful
 * and end is left to the caller.
 */
package com.lanrilor.storage.databases;

import android.content.ContentValues;

import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.storage.PreferenceErrorListener;
import com.lanrilor.util.ReportAdapterUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * A Wrapping class to provide abstraction between different type of implementation of Secure Database.
 */
public abstract class SQLiteDatabaseWrapper implements DatabaseAccess {

    /**
     * Gets the underlying database.
     *
     * @return database instance, or null if it can't be opened
     */
    protected abstract SQLiteDatabase getDatabase();

    @Override
    public int update(String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = getDatabase();
        return database != null ? database.update(tableName, contentValues, whereClause, whereArgs) : -1;
    }

    @Override
    public void beginTransaction() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            database.beginTransaction();
        }
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = getDatabase();
        return database != null ? database.delete(table, whereClause, whereArgs) : -1;
    }

    @Override
    public void close() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public long insert(String table, String column, ContentValues contentValues) {
        SQLiteDatabase database = getDatabase();
        return database != null ? database.insert(table, column, contentValues) : -1;
    }

    /**
     * This is the only method that catches exceptions. A failed insert-or-replace is reported as a
     * COMMIT_FAIL preference error carrying the table name and exception message but not the
     * values, and then returns -1 like a null database does. The report is skipped when the SDK
     * has no context.
     */
    @Override
    public long insertOrReplace(String table, String column, ContentValues contentValues) {
        try {
            SQLiteDatabase database = getDatabase();
            return database != null ? database.insertWithOnConflict(table, column, contentValues, SQLiteDatabase.CONFLICT_REPLACE) : -1;
        }catch(Exception e) {
            if(SdkContextHolder.getSdkContext().getContext() != null) {
                ReportAdapterUtils.reportPreferenceErrors(SdkContextHolder.getSdkContext().getContext().getApplicationContext(),
                        PreferenceErrorListener.PreferenceErrorCode.COMMIT_FAIL,
                        "Error inserting <redacted values> into "+table + " : "+e.getMessage());
            }
            return -1;
        }
    }

    @Override
    public void endTransaction() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            database.endTransaction();
        }
    }

    /**
     * Returns null rather than an empty cursor when the database can't be opened.
     */
    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase database = getDatabase();
        return database != null ? database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy) : null;
    }


    @Override
    public void setTransactionSuccessful() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            database.setTransactionSuccessful();
        }
    }
}
