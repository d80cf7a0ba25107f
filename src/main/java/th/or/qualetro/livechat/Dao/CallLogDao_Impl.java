/*
 * Implements CallLogDao on a RoomDatabase by mapping each CallLog field to a column of log_table
 * in the fixed order id, from, to, direction, status, timestamp, duration, threadId. Writes go
 * through adapters and a shared statement built once in the constructor. Each write runs in its
 * own transaction, which is marked successful only if the statement completes, so a thrown error
 * rolls it back. Reads bind their arguments to a pooled RoomSQLiteQuery and walk the cursor into
 * CallLog objects, closing the cursor and releasing the query in finally. All methods run
 * synchronously on the calling thread.
 */
package th.or.qualetro.livechat.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import th.or.qualetro.livechat.Models.CallLog;

@SuppressWarnings("unchecked")
public final class CallLogDao_Impl implements CallLogDao {
  /**
   * Database that every statement runs against, and whose transaction calls wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by insert; it holds the INSERT OR IGNORE text and the binder for one
   * CallLog.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCallLog;

  /**
   * Deletes by primary key only; see its bind below.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCallLog;

  /**
   * Holds the UPDATE OR IGNORE text, matched on the row's current id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCallLog;

  /**
   * Shared statement for clear: acquire hands out the compiled statement and release returns it
   * for reuse.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CallLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLog = new EntityInsertionAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns the key. For example, a
        // CallLog with id 0 gets a new id, while id 7 is stored as 7, and the insert is skipped if
        // row 7 already exists.
        return "INSERT OR IGNORE INTO `log_table` (`id`,`from`,`to`,`direction`,`status`,`timestamp`,`duration`,`threadId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // Positions 1 to 8 follow the column list in the query; from and to are the only nullable
        // fields and get bindNull when absent.
        stmt.bindLong(1, value.getId());
        if (value.getFrom() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getDuration());
        stmt.bindLong(8, value.getThreadId());
      }
    };
    this.__deletionAdapterOfCallLog = new EntityDeletionOrUpdateAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `log_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // Only the id is bound, so a CallLog whose other fields differ from the stored row still
        // deletes that row, and an id with no row deletes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfCallLog = new EntityDeletionOrUpdateAdapter<CallLog>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips an update that would break a constraint, such as moving a row to an id
        // already in use, instead of raising an error.
        return "UPDATE OR IGNORE `log_table` SET `id` = ?,`from` = ?,`to` = ?,`direction` = ?,`status` = ?,`timestamp` = ?,`duration` = ?,`threadId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLog value) {
        // Parameters 1 to 8 set every column in the same order as the insert.
        stmt.bindLong(1, value.getId());
        if (value.getFrom() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTo());
        }
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getDuration());
        stmt.bindLong(8, value.getThreadId());
        // The ninth parameter is the WHERE id, taken from the same getter as the first, so the row
        // is matched and rewritten under its current id.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM log_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CallLog callLog) {
    // Room's guard against making this blocking call while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLog.insert(callLog);
      // endTransaction in finally commits only when this line was reached; an exception from the
      // insert skips it and the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CallLog callLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE once for this entity.
      __deletionAdapterOfCallLog.handle(callLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CallLog callLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all nine parameters and runs the UPDATE once.
      __updateAdapterOfCallLog.handle(callLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<CallLog> getAllCallLog(final int limit) {
    final String _sql = "SELECT * FROM log_table ORDER BY timestamp DESC LIMIT ?";
    // Pooled query with one bind slot; release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQLite a negative limit means no upper bound, and 0 returns an empty list.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // false and null ask for the cursor as returned, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      // Sized to the cursor's row count, which is at most the bound limit.
      final List<CallLog> _result = new ArrayList<CallLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLog _item;
        _item = new CallLog();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFrom;
        // Nullable text columns are checked with isNull so a stored NULL stays null on the model.
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        }
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        if (_cursor.isNull(_cursorIndexOfTo)) {
          _tmpTo = null;
        } else {
          _tmpTo = _cursor.getString(_cursorIndexOfTo);
        }
        _item.setTo(_tmpTo);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpThreadId;
        _tmpThreadId = _cursor.getInt(_cursorIndexOfThreadId);
        _item.setThreadId(_tmpThreadId);
        _result.add(_item);
      }
      // Rows keep cursor order, newest timestamp first; an empty table gives an empty list, never
      // null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CallLog getLatestCallLog() {
    final String _sql = "SELECT * FROM log_table ORDER BY timestamp DESC LIMIT 1";
    // The query has no parameters, so the pooled query is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "threadId");
      final CallLog _result;
      // Only the first row is read; the LIMIT 1 query returns at most one.
      if(_cursor.moveToFirst()) {
        _result = new CallLog();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        }
        _result.setFrom(_tmpFrom);
        final String _tmpTo;
        if (_cursor.isNull(_cursorIndexOfTo)) {
          _tmpTo = null;
        } else {
          _tmpTo = _cursor.getString(_cursorIndexOfTo);
        }
        _result.setTo(_tmpTo);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _result.setDirection(_tmpDirection);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
        final int _tmpThreadId;
        _tmpThreadId = _cursor.getInt(_cursorIndexOfThreadId);
        _result.setThreadId(_tmpThreadId);
      } else {
        // An empty table yields null, which CallLogDaoHelper passes straight to its listener.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCallLogByThreadId(final int threadId) {
    // If several rows share the threadId, only the id from the first row the cursor returns is
    // used.
    final String _sql = "SELECT id FROM log_table where threadId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only selected column, id, read as an int.
        _result = _cursor.getInt(0);
      } else {
        // 0 is the no-match result that callers receive.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, as every CallLog column maps to a plain string or number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
