/*
 * Stores timestamped events in sslPinningFailureTimeTable, each tied to another row by hostId,
 * through Room's SQLite layer. insert and both deletes run in a transaction that commits only when
 * setTransactionSuccessful is reached. findEventsByRecord lists the events for one hostId.
 * deleteOlderThan trims rows by time using a prepared statement that is shared across calls and
 * released after each one.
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

public final class SSLPinningFailureTimeDaoImpl implements FailureEventDao {
  private final RoomDatabase __db;

  /**
   * Compiled once and reused for every insert.
   */
  private final EntityInsertionAdapter<SSLPinningFailureTime> __insertionAdapterOfSSLPinningFailureTime;

  /**
   * Room hands out the compiled DELETE through acquire; release must follow in finally so the next
   * caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTime;

  public SSLPinningFailureTimeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSSLPinningFailureTime = new EntityInsertionAdapter<SSLPinningFailureTime>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 binds as NULL so the database picks the key, and OR ABORT turns a constraint
        // conflict into an exception.
        return "INSERT OR ABORT INTO `sslPinningFailureTimeTable` (`hostId`,`time`,`_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SSLPinningFailureTime value) {
        // All three values are longs, so binding needs no null checks.
        stmt.bindLong(1, value.getHostId());
        stmt.bindLong(2, value.getTime());
        stmt.bindLong(3, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM sslPinningFailureTimeTable WHERE hostId = ?";
        return query;
      }
    };
    this.__preparedStmtOfDeleteByTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound is inclusive: with 1000, rows at 999 and 1000 are removed and 1001 stays. The
        // unit is whatever callers store in time.
        final String query = "DELETE FROM sslPinningFailureTimeTable WHERE time <= ?";
        return query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM sslPinningFailureTimeTable";
        return query;
      }
    };
  }

  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder per id, bound from index 1 in list order; null ids bind NULL and match
    // nothing.
    _stringBuilder.append("DELETE FROM sslPinningFailureTimeTable WHERE _id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SSLPinningFailureTime> findEventsByRecord(final long hostId) {
    // Rows come back in no defined order; an unknown hostId yields an empty list.
    final String _sql = "SELECT * FROM sslPinningFailureTimeTable WHERE hostId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostId");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      // The list is sized from the row count, so a large result needs no regrowth.
      final List<SSLPinningFailureTime> _result = new ArrayList<SSLPinningFailureTime>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SSLPinningFailureTime _item;
        final long _tmpHostId;
        _tmpHostId = _cursor.getLong(_cursorIndexOfHostId);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new SSLPinningFailureTime(_tmpHostId,_tmpTime,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOlderThan(final long time) {
    __db.assertNotSuspendingTransaction();
    // Acquire and the release in finally must stay paired; the bind and the delete both use this
    // one statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    // If the delete throws, endTransaction rolls it back, and the statement still goes back to the
    // shared holder.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTime.release(_stmt);
    }
  }

  @Override
  public long insert(final SSLPinningFailureTime event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the id SQLite gives the new event row.
      final long _result = __insertionAdapterOfSSLPinningFailureTime.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No converters are needed, because hostId, time and _id are all plain longs.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
