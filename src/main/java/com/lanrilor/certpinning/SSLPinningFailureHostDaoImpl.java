/*
 * Reads and writes rows of sslPinningFailureHostTable, each holding a host name, a port and an
 * _id, through Room's SQLite layer. Writes (insert, deleteByIds) run inside a database transaction
 * that commits only when setTransactionSuccessful is reached, and otherwise rolls back in
 * endTransaction. Reads (getAll, find) run one query, map each row to a
 * SslPinningFailureHostRecord, and close the cursor and release the pooled statement in finally.
 */
package com.lanrilor.certpinning;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SSLPinningFailureHostDaoImpl implements FailureRecordDao {
  /**
   * Every statement is compiled against this database, and every transaction runs on it.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once and reused for every insert.
   */
  private final EntityInsertionAdapter<SslPinningFailureHostRecord> __insertionAdapterOfSslPinningFailureHostRecord;

  public SSLPinningFailureHostDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSslPinningFailureHostRecord = new EntityInsertionAdapter<SslPinningFailureHostRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL so the database picks the key, while any other id
        // is written as given; OR ABORT makes a constraint conflict abort the statement and throw.
        return "INSERT OR ABORT INTO `sslPinningFailureHostTable` (`hostName`,`port`,`_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SslPinningFailureHostRecord value) {
        // A null host name is stored as SQL NULL instead of failing the bind.
        if (value.getHostName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHostName());
        }
        stmt.bindLong(2, value.getPort());
        stmt.bindLong(3, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM sslPinningFailureHostTable";
        return query;
      }
    };
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    // One placeholder per id: three ids give "... WHERE _id IN (?,?,?)", bound from index 1 in
    // list order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM sslPinningFailureHostTable WHERE _id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        // A null id binds NULL, which matches no row, since a comparison with NULL is never true
        // in SQL.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the delete runs inside the transaction; if executeUpdateDelete throws, endTransaction
    // rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final SslPinningFailureHostRecord host) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the id SQLite gives the new row, which find and getAll later return in the
      // record.
      final long _result = __insertionAdapterOfSslPinningFailureHostRecord.insertAndReturnId(host);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SslPinningFailureHostRecord> getAll() {
    // An empty table yields an empty list, never null.
    final String _sql = "SELECT * FROM sslPinningFailureHostTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, so a missing column throws here before any row
      // is read.
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final List<SslPinningFailureHostRecord> _result = new ArrayList<SslPinningFailureHostRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SslPinningFailureHostRecord _item;
        final String _tmpHostName;
        if (_cursor.isNull(_cursorIndexOfHostName)) {
          _tmpHostName = null;
        } else {
          _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        }
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new SslPinningFailureHostRecord(_tmpHostName,_tmpPort,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both steps run even when reading a row throws, so the pooled RoomSQLiteQuery is always
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SslPinningFailureHostRecord find(final String host, final int port) {
    // lower() on both sides makes the host match case-insensitive for ASCII letters:
    // find("Example.COM", 443) matches a stored "example.com" on port 443, but not the same host
    // on port 8443.
    final String _sql = "SELECT * FROM sslPinningFailureHostTable WHERE lower(hostName) = lower(?) AND port = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null host binds NULL, and lower(NULL) = NULL is never true, so find(null, port) returns
    // null.
    if (host == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, host);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, port);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final SslPinningFailureHostRecord _result;
      // Only the first matching row is used; the query has no ORDER BY, so if several rows share
      // host and port, which one comes back is not fixed.
      if(_cursor.moveToFirst()) {
        final String _tmpHostName;
        if (_cursor.isNull(_cursorIndexOfHostName)) {
          _tmpHostName = null;
        } else {
          _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        }
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new SslPinningFailureHostRecord(_tmpHostName,_tmpPort,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps to a String, an int or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
