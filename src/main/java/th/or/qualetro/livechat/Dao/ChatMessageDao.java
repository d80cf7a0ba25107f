/*
 * Declares Room access to message_table: read all messages, read those matching a threadId, or
 * insert with REPLACE, which overwrites any existing row that clashes.
 */
package th.or.qualetro.livechat.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import th.or.qualetro.livechat.Models.ChatMessage;

@Dao
public interface ChatMessageDao {

    @Query("SELECT * FROM message_table")
    List<ChatMessage> getAllChatMessages();

    @Query("SELECT * FROM message_table where threadId LIKE :threadId")
    List<ChatMessage> getChatMessagesByCallLogId(long threadId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ChatMessage chatMessage);
}
