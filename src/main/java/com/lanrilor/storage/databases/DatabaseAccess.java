package com.lanrilor.storage.databases;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Backend-neutral access to a database. Write methods return -1 when the database cannot be
 * opened.
 */
public interface DatabaseAccess {

    // read operations

    /**
     * Query the given table, returning a {@link Cursor} over
     * the result set.
     *
     * @param table The table name to compile the query against.
     * @param columns A list of which columns to return. Passing null will
     *            return all columns, which is discouraged to prevent reading
     *            data from storage that isn't going to be used.
     * @param selection A filter declaring which rows to return, formatted as an
     *            SQL WHERE clause (excluding the WHERE itself). Passing null
     *            will return all rows for the given table.
     * @param selectionArgs You may include ?s in selection, which will be
     *         replaced by the values from selectionArgs, in order that they
     *         appear in the selection. The values will be bound as Strings.
     * @param groupBy A filter declaring how to group rows, formatted as an SQL
     *            GROUP BY clause (excluding the GROUP BY itself). Passing null
     *            will cause the rows to not be grouped.
     * @param having A filter declare which row groups to include in the cursor,
     *            if row grouping is being used, formatted as an SQL HAVING
     *            clause (excluding the HAVING itself). Passing null will cause
     *            all row groups to be included, and is required when row
     *            grouping is not being used.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause
     *            (excluding the ORDER BY itself). Passing null will use the
     *            default sort order, which may be unordered.
     * @return A {@link Cursor} object, which is positioned before the first entry.
     */
    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy);


    // write operations

    /**
     * Update a row or rows in the database.
     *
     * @param table         Name of the table to update
     * @param values        Map from column names to new column values
     * @param whereClause   Where clause to specify which rows to be selected
     * @param whereArgs     Arguments passed in
     * @return              int     Number of rows affected, or -1 if database can't be opened.
     */
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * Delete row or rows in the database.
     *
     * @param table         Name of the table from which to delete rows.
     * @param whereClause   Where clause used to select rows to be deleted.
     * @param whereArgs     Arguments passed in
     * @return              int     Number of rows affected, or -1 if database can't be opened.
     */
    int delete(String table, String whereClause, String[] whereArgs);

    /**
     * Insert a row into the database.
     *
     * @param table         Name of the table to insert the row into.
     * @param nullColumnHack Provided here so no null rows may be inserted.
     * @param values        Map from column names to their values to be inserted.
     * @return              Row ID of newly inserted row or -1 if database can't be opened.
     */
    long insert(String table, String nullColumnHack, ContentValues values);

    /**
     * Update or insert a row into the database.
     *
     * @param table         Name of the table to insert the row into.
     * @param nullColumnHack Provided here so no null rows may be inserted.
     * @param values        Map from column names to their values to be inserted.
     * @return              Row ID of newly inserted row or -1 if database can't be opened.
     */
    long insertOrReplace(String table, String nullColumnHack, ContentValues values);


    /**
     * Begin a transaction.
     */
    void beginTransaction();

    /**
     * Ends the transaction. It is committed only if setTransactionSuccessful was called since
     * beginTransaction, and rolled back otherwise.
     */
    void endTransaction();

    /**
     * To be called after beginTransaction if all operations
     * between there and endTransaction were successful.
     */
    void setTransactionSuccessful();

    /**
     * Close the database.
     */
    void close();

}
