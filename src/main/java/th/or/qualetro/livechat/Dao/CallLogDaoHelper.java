/*
 * Wraps the Room CallLogDao in a lazily created singleton. It adds listener-based reads that run
 * the query in an AsyncTask background step and hand the result to a listener in onPostExecute.
 * The methods inherited from CallLogDao split two ways: the reads pass straight through on the
 * calling thread, while insert, update, delete and clear queue a background task with no
 * completion callback. getInstance must be called first, because it sets the static DAO and
 * context that every other method relies on.
 */
package th.or.qualetro.livechat.Dao;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import th.or.qualetro.livechat.DB.LiveChatDatabase;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Models.CallLog;

public class CallLogDaoHelper implements CallLogDao{

    /**
     * Static so every caller shares the one DAO taken from the database on the first getInstance
     * call.
     */
    private static CallLogDao callLogDao;
    private static CallLogDaoHelper instance;
    /**
     * Kept only so getAllCallLog can read the message limit from preferences during the background
     * step.
     */
    private static Context mContext;

    /**
     * Only the first caller's context opens the database and is stored; later calls ignore their
     * argument and return the same instance.
     */
    public static CallLogDaoHelper getInstance(Context context){
        if(instance == null) {
            instance = new CallLogDaoHelper();
            callLogDao = LiveChatDatabase.getDatabase(context).callLogDao();
            mContext = context;
        }

        return instance;
    }

    @Override
    public List<CallLog> getAllCallLog(int limit) {
        return callLogDao.getAllCallLog(limit);
    }

    @Override
    public CallLog getLatestCallLog() {
        return callLogDao.getLatestCallLog();
    }

    @Override
    public int getCallLogByThreadId(int threadId) {
        return callLogDao.getCallLogByThreadId(threadId);
    }

    /**
     * The listener gets the int id widened to long; 0 means no row has that thread id.
     */
    public void getCallLogIdByThreadId(int threadId, GetCallLogIdByThreadIdListener listener) {

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return getCallLogByThreadId(threadId);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                listener.onSuccess(integer.intValue());
            }
        }.execute();
    }

    /**
     * Example: with a stored limit of 50 and 120 rows, the listener gets the 50 newest by
     * timestamp.
     */
    public void getAllCallLog(CallLogDaoHelperListener listener) {

        new AsyncTask<Void, Void, List<CallLog>>() {
            @Override
            protected List<CallLog> doInBackground(Void... voids) {
                // The limit is read on each call inside the background step, so a changed
                // preference applies to the next fetch.
                int limit = MyPreferenceManager.getInstance(mContext).getMessageLimit();
                return getAllCallLog(limit);
            }

            @Override
            protected void onPostExecute(List<CallLog> callLogs) {
                super.onPostExecute(callLogs);
                listener.onGetSuccess(callLogs);
            }
        }.execute();
    }

    /**
     * The listener receives null when the table is empty.
     */
    public void getLatestCallLog(GetLatestCallLogListener listener) {

        new AsyncTask<Void, Void, CallLog>() {
            @Override
            protected CallLog doInBackground(Void... voids) {
                return getLatestCallLog();
            }

            @Override
            protected void onPostExecute(CallLog callLog) {
                super.onPostExecute(callLog);
                listener.onGetSuccess(callLog);
            }
        }.execute();
    }

    /**
     * Returns before the row is written; the IGNORE strategy drops a conflicting insert silently.
     */
    @Override
    public void insert(final CallLog callLog) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callLogDao.insert(callLog);
                return null;
            }

        }.execute();
    }

    /**
     * An update that would break a constraint is skipped silently, and the caller is not told.
     */
    @Override
    public void update(final CallLog callLog) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callLogDao.update(callLog);
                return null;
            }

        }.execute();
    }

    @Override
    public void delete(final CallLog callLog) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callLogDao.delete(callLog);
                return null;
            }

        }.execute();
    }

    /**
     * Removes every row in the background; the method returns before the delete runs.
     */
    @Override
    public void clear() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                callLogDao.clear();
                return null;
            }

        }.execute();
    }

    /**
     * onGetSuccess runs on the main thread through onPostExecute.
     */
    public interface CallLogDaoHelperListener {
        void onGetSuccess(List<CallLog> callLogs);
    }

    public interface GetLatestCallLogListener {
        void onGetSuccess(CallLog callLog);
    }

    public interface GetCallLogIdByThreadIdListener {
        void onSuccess(long callLogId);
    }

}
