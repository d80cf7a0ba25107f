/*
 * Wraps the Room ChatMessageDao in a lazily created singleton and adds listener-based reads. These
 * query in an AsyncTask background step and deliver the list in onPostExecute. The methods
 * inherited from ChatMessageDao pass straight through on the calling thread, except insert, which
 * queues a background write with no completion callback. getInstance must run first, because it
 * sets the static DAO the other methods use.
 */
package th.or.qualetro.livechat.Dao;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import th.or.qualetro.livechat.DB.LiveChatDatabase;
import th.or.qualetro.livechat.Models.ChatMessage;

public class ChatMessageDaoHelper implements ChatMessageDao {

    private static ChatMessageDao chatMessageDao;
    /**
     * Set per instance but not read by any code here.
     */
    private String TAG = getClass().getSimpleName();
    private static ChatMessageDaoHelper instance;

    /**
     * Only the first context opens the database; later calls return the existing instance and
     * ignore their argument.
     */
    public static ChatMessageDaoHelper getInstance(Context context){
        if(instance == null) {
            instance = new ChatMessageDaoHelper();
            chatMessageDao = LiveChatDatabase.getDatabase(context).chatMessageDao();
        }

        return instance;
    }

    @Override
    public List<ChatMessage> getAllChatMessages(){
        return chatMessageDao.getAllChatMessages();
    }

    /**
     * The whole table is loaded and delivered in one list.
     */
    public void getAllChatMessages(ChatMessageDaoHelperListener listener) {

        new AsyncTask<Void, Void, List<ChatMessage>>() {
            @Override
            protected List<ChatMessage> doInBackground(Void... voids) {
                return getAllChatMessages();
            }

            @Override
            protected void onPostExecute(List<ChatMessage> chatMessages) {
                super.onPostExecute(chatMessages);
                listener.onGetSuccess(chatMessages);
            }
        }.execute();
    }

    /**
     * Returns before the write runs; REPLACE overwrites a stored message that clashes with this
     * one.
     */
    @Override
    public void insert(final ChatMessage chatMessage) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                chatMessageDao.insert(chatMessage);
                return null;
            }

        }.execute();
    }

    @Override
    public List<ChatMessage> getChatMessagesByCallLogId(long callLogId){
        return chatMessageDao.getChatMessagesByCallLogId(callLogId);
    }

    /**
     * Despite the parameter name, the query filters message_table on its threadId column.
     */
    public void getChatMessagesByCallLogId(final long callLogId, ChatMessageDaoHelperListener listener) {

        new AsyncTask<Void, Void, List<ChatMessage>>() {
            @Override
            protected List<ChatMessage> doInBackground(Void... voids) {
                // Calls the DAO directly rather than the synchronous overload above; both run the
                // same query.
                return chatMessageDao.getChatMessagesByCallLogId(callLogId);
            }

            @Override
            protected void onPostExecute(List<ChatMessage> chatMessages) {
                super.onPostExecute(chatMessages);
                listener.onGetSuccess(chatMessages);
            }
        }.execute();
    }

    /**
     * Shared by both list reads; onGetSuccess runs on the main thread after the background query.
     */
    public interface ChatMessageDaoHelperListener {
        void onGetSuccess(List<ChatMessage> chatMessages);
    }
}
