package th.or.qualetro.livechat.DB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import th.or.qualetro.livechat.Dao.CallLogDao;
import th.or.qualetro.livechat.Dao.ChatMessageDao;

/**
 * The app's Room database, with the call logs (log_table) and the chat messages (chat_table).
 * One instance is built on the application context and shared by every caller. Its queries may
 * not run on the main thread; the DAO helpers run them on AsyncTask.
 */
public abstract class LiveChatDatabase extends RoomDatabase {

    private static LiveChatDatabase instance;

    public abstract CallLogDao callLogDao();

    public abstract ChatMessageDao chatMessageDao();

    public static synchronized LiveChatDatabase getDatabase(Context context) {
        if (instance == null) {
            // Room finds the implementation, LiveChatDatabase_Impl, by name in this package.
            instance = Room.databaseBuilder(context.getApplicationContext(), LiveChatDatabase.class,
                    "livechat_database").build();
        }
        return instance;
    }
}
