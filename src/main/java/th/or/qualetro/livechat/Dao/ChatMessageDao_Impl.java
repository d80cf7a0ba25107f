/*
 * Stores and reads chat messages in the chat_table SQLite table through Room. The constructor
 * builds one insertion adapter over the given RoomDatabase, and insert runs that adapter inside a
 * transaction. The two queries each take a pooled statement, open a cursor, look up every column
 * index once by name and copy each row into a new ChatMessage. Both read paths close the cursor
 * and release the statement in finally, so a row that fails to read still returns them. Every call
 * first checks that no suspending transaction is active before it touches the database.
 */
package th.or.qualetro.livechat.Dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import th.or.qualetro.livechat.Models.ChatMessage;

@SuppressWarnings("unchecked")
public final class ChatMessageDao_Impl implements ChatMessageDao {
  /**
   * Database that every statement runs against, shared by the insertion adapter and both query
   * methods.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert: it supplies the INSERT OR IGNORE text and binds a ChatMessage's
   * fields in column order.
   */
  private final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  public ChatMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns a new key, while a
        // nonzero id such as 5 is written as 5. OR IGNORE skips a row that clashes with an
        // existing key instead of throwing.
        return "INSERT OR IGNORE INTO `chat_table` (`id`,`message`,`time`,`direction`,`read`,`status`,`localContact`,`remoteContact`,`callLogId`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMessage value) {
        // Placeholder indexes start at 1 and must follow the column list in createQuery exactly;
        // shifting one would bind values to the wrong columns.
        stmt.bindLong(1, value.getId());
        // Nullable string fields bind NULL explicitly because a null reference cannot be passed to
        // bindString.
        if (value.getMessage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMessage());
        }
        stmt.bindLong(3, value.getTime());
        stmt.bindLong(4, value.getDirection());
        stmt.bindLong(5, value.getRead());
        stmt.bindLong(6, value.getStatus());
        if (value.getLocalContact() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLocalContact());
        }
        if (value.getRemoteContact() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemoteContact());
        }
        stmt.bindLong(9, value.getCallLogId());
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
      }
    };
  }

  @Override
  public void insert(final ChatMessage chatMessage) {
    // Guards against running this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The insert is committed only if setTransactionSuccessful is reached; if the adapter throws,
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChatMessage.insert(chatMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChatMessage> getAllChatMessages() {
    final String _sql = "SELECT * FROM chat_table";
    // No arguments are bound; the statement comes from a shared pool and must be released after
    // use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly rather than copied, so it stays open until the finally block
    // closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop, so a missing column throws here instead
      // of on every row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLocalContact = CursorUtil.getColumnIndexOrThrow(_cursor, "localContact");
      final int _cursorIndexOfRemoteContact = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteContact");
      final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpId;
        // id is read as an int while time and callLogId are read as longs, matching the widths the
        // entity's setters take.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMessage;
        // Nullable text columns are checked with isNull first so that a SQL NULL becomes a Java
        // null.
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmpRead);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpLocalContact;
        if (_cursor.isNull(_cursorIndexOfLocalContact)) {
          _tmpLocalContact = null;
        } else {
          _tmpLocalContact = _cursor.getString(_cursorIndexOfLocalContact);
        }
        _item.setLocalContact(_tmpLocalContact);
        final String _tmpRemoteContact;
        if (_cursor.isNull(_cursorIndexOfRemoteContact)) {
          _tmpRemoteContact = null;
        } else {
          _tmpRemoteContact = _cursor.getString(_cursorIndexOfRemoteContact);
        }
        _item.setRemoteContact(_tmpRemoteContact);
        final long _tmpCallLogId;
        _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
        _item.setCallLogId(_tmpCallLogId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run even when reading a row throws, which returns the pooled statement.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMessage> getChatMessagesByCallLogId(final long callLogId) {
    final String _sql = "SELECT * FROM chat_table where callLogId LIKE ?";
    // One argument slot, filled at index 1 with callLogId before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, callLogId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfLocalContact = CursorUtil.getColumnIndexOrThrow(_cursor, "localContact");
      final int _cursorIndexOfRemoteContact = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteContact");
      final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "callLogId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Row mapping mirrors getAllChatMessages line for line; a column change must be made in both
      // methods.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        _item.setMessage(_tmpMessage);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final int _tmpDirection;
        _tmpDirection = _cursor.getInt(_cursorIndexOfDirection);
        _item.setDirection(_tmpDirection);
        final int _tmpRead;
        _tmpRead = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmpRead);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpLocalContact;
        if (_cursor.isNull(_cursorIndexOfLocalContact)) {
          _tmpLocalContact = null;
        } else {
          _tmpLocalContact = _cursor.getString(_cursorIndexOfLocalContact);
        }
        _item.setLocalContact(_tmpLocalContact);
        final String _tmpRemoteContact;
        if (_cursor.isNull(_cursorIndexOfRemoteContact)) {
          _tmpRemoteContact = null;
        } else {
          _tmpRemoteContact = _cursor.getString(_cursorIndexOfRemoteContact);
        }
        _item.setRemoteContact(_tmpRemoteContact);
        final long _tmpCallLogId;
        _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
        _item.setCallLogId(_tmpCallLogId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps straight to a primitive or String, so no type
   * converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
