/*
 * Declares the Room queries and writes over log_table: reads ordered newest first by timestamp, an
 * id lookup by thread, and insert, update, delete and clear of CallLog rows.
 */
package th.or.qualetro.livechat.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import th.or.qualetro.livechat.Models.CallLog;

@Dao
public interface CallLogDao {
    @Query("SELECT * FROM log_table ORDER BY timestamp DESC LIMIT :limit")
    List<CallLog> getAllCallLog(int limit);

    @Query("SELECT * FROM log_table ORDER BY timestamp DESC LIMIT 1")
    CallLog getLatestCallLog();

    /**
     * Returns the id of the first matching row, and the implementation returns 0 when no row
     * matches.
     */
    @Query("SELECT id FROM log_table where threadId LIKE :threadId")
    int getCallLogByThreadId(int threadId);

    /**
     * IGNORE skips an insert that would clash with an existing row instead of raising an error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(CallLog callLog);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(CallLog callLog);

    @Delete
    void delete(CallLog callLog);

    @Query("DELETE FROM log_table")
    void clear();
}
