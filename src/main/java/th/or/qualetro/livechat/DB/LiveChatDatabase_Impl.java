/*
 * Opens LiveChatDatabase's SQLite file through Room's open helper at schema version 1. On first
 * run it creates the two tables; later opens check their shape against the columns the DAOs use.
 * Room calls createOpenHelper and createInvalidationTracker while it builds the database. The open
 * callbacks then set and read mDatabase and mCallbacks, which belong to the RoomDatabase base
 * class. Each DAO is built on first request, at most once per database instance, and receives this
 * database. clearAllTables empties both tables but keeps their schema.
 */
package th.or.qualetro.livechat.DB;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import th.or.qualetro.livechat.Dao.CallLogDao;
import th.or.qualetro.livechat.Dao.CallLogDao_Impl;
import th.or.qualetro.livechat.Dao.ChatMessageDao;
import th.or.qualetro.livechat.Dao.ChatMessageDao_Impl;

/**
 * Written by hand in the shape room-compiler 2.5 generates for {@link LiveChatDatabase}. It creates
 * log_table and chat_table with the columns that CallLogDao_Impl and ChatMessageDao_Impl bind and
 * read, checks them on open, and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LiveChatDatabase_Impl extends LiveChatDatabase {
    // Written into room_master_table when the tables are created and given to RoomOpenHelper as
    // both the expected and the legacy hash, which it compares with the stored value on open;
    // keeping it while changing the tables would let a file with the old tables be taken as
    // matching.
    private static final String IDENTITY_HASH = "89edc099f217cde558295b606975301a";

    // volatile, so a thread that skips the lock in callLogDao still sees a fully built DAO; null
    // until first requested.
    private volatile CallLogDao _callLogDao;

    // Follows the same lazy, lock-guarded rule as _callLogDao, for the chat DAO.
    private volatile ChatMessageDao _chatMessageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version that RoomOpenHelper compares with the file's when deciding
        // between creating, migrating or just opening.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match onValidateSchema in name, type, nullability and key
                // position, or validation reports the table as not matching; from and to are in
                // backticks because both are SQL keywords.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `log_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `from` TEXT, `to` TEXT, `direction` INTEGER NOT NULL, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `threadId` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `time` INTEGER NOT NULL, `direction` INTEGER NOT NULL, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, `localContact` TEXT, `remoteContact` TEXT, `callLogId` INTEGER NOT NULL, `type` TEXT)");
                // Row 42 holds the identity hash that later opens read back and compare.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when Room rebuilds the file instead of migrating it; registered callbacks
                // hear of it only after both tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `log_table`");
                _db.execSQL("DROP TABLE IF EXISTS `chat_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only for a new file, after createAllTables, so registered callbacks can
                // insert rows into tables that already exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Set before the registered callbacks run, so any query they make uses this
                // connection and the invalidation tracker is already bound to it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text-search sync triggers before a migration alters tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives name, SQL type, not-null, position in the primary key (0 when
                // outside it) and default; for example id is not-null at key position 1, while
                // from is nullable at 0. The 8 is the column count.
                final HashMap<String, TableInfo.Column> _columnsLogTable = new HashMap<>(8);
                _columnsLogTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("to", new TableInfo.Column("to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLogTable.put("threadId", new TableInfo.Column("threadId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLogTable = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesLogTable = new HashSet<>(0);
                final TableInfo _infoLogTable = new TableInfo("log_table", _columnsLogTable, _foreignKeysLogTable, _indicesLogTable);
                final TableInfo _existingLogTable = TableInfo.read(_db, "log_table");
                // TableInfo.equals compares columns, foreign keys and indices; if log_table
                // differs, the open fails with a message naming the entity class and both shapes,
                // and chat_table is not checked.
                if (!_infoLogTable.equals(_existingLogTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "log_table(th.or.qualetro.livechat.Models.CallLog).\n"
                            + " Expected:\n" + _infoLogTable + "\n"
                            + " Found:\n" + _existingLogTable);
                }
                // Same check for chat_table's 10 columns; callLogId is a plain integer with no
                // foreign key to log_table.
                final HashMap<String, TableInfo.Column> _columnsChatTable = new HashMap<>(10);
                _columnsChatTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("direction", new TableInfo.Column("direction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("localContact", new TableInfo.Column("localContact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("remoteContact", new TableInfo.Column("remoteContact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("callLogId", new TableInfo.Column("callLogId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsChatTable.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChatTable = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesChatTable = new HashSet<>(0);
                final TableInfo _infoChatTable = new TableInfo("chat_table", _columnsChatTable, _foreignKeysChatTable, _indicesChatTable);
                final TableInfo _existingChatTable = TableInfo.read(_db, "chat_table");
                if (!_infoChatTable.equals(_existingChatTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "chat_table(th.or.qualetro.livechat.Models.ChatMessage).\n"
                            + " Expected:\n" + _infoChatTable + "\n"
                            + " Found:\n" + _existingChatTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name from the builder and the callback above go to whatever SQLite helper
        // factory the configuration carries.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(_openCallback)
                        .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Names both tables so observers of either are told of writes; there are no shadow tables
        // or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "log_table", "chat_table");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, like Room's other queries by default.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure leaves both tables as they were.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `log_table`");
            _db.execSQL("DELETE FROM `chat_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, the WAL checkpoint and VACUUM give freed pages back to
            // the file; VACUUM is skipped while a caller's outer transaction is still open,
            // because SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO class to the converter classes its implementation reports; Room checks
        // these against the converters given to the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CallLogDao.class, CallLogDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ChatMessageDao.class, ChatMessageDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // There are no auto-migrations; each call returns a new, empty, mutable list.
        return new ArrayList<>(Arrays.<Migration>asList());
    }

    @Override
    public CallLogDao callLogDao() {
        // Once the DAO is built, this path returns it without locking; the lock and the second
        // null check stop two threads from each building one.
        if (_callLogDao != null) {
            return _callLogDao;
        }
        synchronized (this) {
            if (_callLogDao == null) {
                _callLogDao = new CallLogDao_Impl(this);
            }
            return _callLogDao;
        }
    }

    @Override
    public ChatMessageDao chatMessageDao() {
        // Uses the same double-checked lazy creation as callLogDao.
        if (_chatMessageDao != null) {
            return _chatMessageDao;
        }
        synchronized (this) {
            if (_chatMessageDao == null) {
                _chatMessageDao = new ChatMessageDao_Impl(this);
            }
            return _chatMessageDao;
        }
    }
}
