/*
 * Holds the call logs behind the history screen and decides what the view shows. getCallLogs loads
 * every log from the DAO and refills the all-calls list, then filters missed calls on a background
 * task; only when that task posts back are the empty message and scroll position updated. The
 * filter clicks swap in an adapter over one list or the other, and item clicks and deletes read
 * their log from whichever adapter is current. init must run first, since it creates the lists the
 * rest fill.
 */
package th.or.qualetro.livechat.HistoryList;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import th.or.qualetro.livechat.Adapters.CallHistoryAdapter;
import th.or.qualetro.livechat.Dao.CallLogDaoHelper;
import th.or.qualetro.livechat.Dao.ChatMessageDaoHelper;
import th.or.qualetro.livechat.Dialogs.ConfirmToCallDialog;
import th.or.qualetro.livechat.Managers.LiveChatManager;
import th.or.qualetro.livechat.Models.CallLog;
import th.or.qualetro.livechat.Models.ChatMessage;

class HistoryListPresenterImpl implements HistoryListPresenter {
    private String TAG = this.getClass().getSimpleName();

    private HistoryListView mView;
    /**
     * Both lists are created once in init and afterwards only cleared and refilled, never
     * replaced, so adapters built over them keep pointing at the current data.
     */
    private List<CallLog> mCallLogs;
    private List<CallLog> mMissedCallLogs;

    /**
     * Adapter over whichever list is selected; positions from list clicks index into this one.
     */
    private CallHistoryAdapter mAdapter;

    HistoryListPresenterImpl(HistoryListView view) {
        mView = view;
    }

    @Override
    public void init() {
        mCallLogs = new ArrayList<>();
        mMissedCallLogs = new ArrayList<>();
        mAdapter = new CallHistoryAdapter(mCallLogs);
        mView.setListAdapter(mAdapter);
        mView.setAllCallsDisable();
        mView.setMissedCallEnable();
    }

    @Override
    public void getCallLogs() {
        CallLogDaoHelper.getInstance(mView.getContext())
                .getAllCallLog(new CallLogDaoHelper.CallLogDaoHelperListener() {
                    @Override
                    public void onGetSuccess(List<CallLog> callLogs) {
                        mCallLogs.clear();
                        mCallLogs.addAll(callLogs);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        initMissedCallLogs(callLogs);
                    }
                });
    }

    private void initMissedCallLogs(final List<CallLog> callLogs) {
        new AsyncTask<Void, Void, List<CallLog>>() {

            @Override
            protected List<CallLog> doInBackground(Void... voids) {
                // Filtered into a list of its own: the one an adapter may show is refilled on the
                // UI thread.
                List<CallLog> missedCallLogs = new ArrayList<>();
                for (CallLog callLog : callLogs) {
                    // incoming call (direction 1) that was missed (status 2)
                    if (callLog.getDirection() == 1 &&
                            callLog.getStatus() == 2) {
                        missedCallLogs.add(callLog);
                    }
                }
                return missedCallLogs;
            }

            @Override
            protected void onPostExecute(List<CallLog> missedCallLogs) {
                super.onPostExecute(missedCallLogs);
                mMissedCallLogs.clear();
                mMissedCallLogs.addAll(missedCallLogs);
                // Runs only after the missed-call filtering is done, so the shown list, its empty
                // message and the position are updated once both lists are refilled.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    if (mAdapter.isEmpty()) {
                        mView.showNoHistoryMessage();
                    } else {
                        mView.hideNoHistoryMessage();
                    }
                }
                // Applies the scroll state the fragment saved on pause, after the adapter has its
                // new rows, so the position is measured against the refilled list.
                mView.restoreListPosition();
            }
        }.execute();
    }

    @Override
    public void onAllCallsClick() {
        mView.setAllCallsDisable();
        mView.setMissedCallEnable();
        // A new adapter is built over the full list on each click, and the empty check then
        // follows that list's size.
        mAdapter = new CallHistoryAdapter(mCallLogs);
        mView.setListAdapter(mAdapter);
        if (mAdapter.isEmpty()) {
            mView.showNoHistoryMessage();
        } else {
            mView.hideNoHistoryMessage();
        }
    }

    @Override
    public void onMissedCallClick() {
        mView.setAllCallsEnable();
        mView.setMissedCallDisable();
        mAdapter = new CallHistoryAdapter(mMissedCallLogs);
        mView.setListAdapter(mAdapter);
        if (mAdapter.isEmpty()) {
            mView.showNoHistoryMessage();
        } else {
            mView.hideNoHistoryMessage();
        }
    }

    @Override
    public void onListItemClick(int position) {
        // The position comes from the current adapter, so in the missed-calls view it indexes the
        // missed list, not the full one.
        CallLog callLog = (CallLog) mAdapter.getItem(position);
        // Picks the other party's number: a log with direction 1 dials its from number, and any
        // other direction dials its to number.
        final String number = callLog.getDirection() == 1 ?
                callLog.getFrom() : callLog.getTo();

        mView.showDialog(ConfirmToCallDialog.create(mView.getContext(), number,
                new ConfirmToCallDialog.Listener() {
                    @Override
                    public void onPositiveButtonClick() {
                        LiveChatManager.getInstance(mView.getContext()).newOutGoingCall(number);
                        mView.dismissShowingDialog();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        mView.dismissShowingDialog();
                    }
                }));
    }

    @Override
    public void deleteHistory(int position) {
        CallLog callLog = (CallLog) mAdapter.getItem(position);
        CallLogDaoHelper.getInstance(mView.getContext())
                .delete(callLog);
        // Removed from both lists by equals, since a missed call sits in each; when the log is not
        // in the missed list the second remove changes nothing.
        mCallLogs.remove(callLog);
        mMissedCallLogs.remove(callLog);
        mAdapter.notifyDataSetChanged();
        // Only the empty case is handled, because a delete can only shrink the list.
        if (mAdapter.isEmpty()) {
            mView.showNoHistoryMessage();
        }

        // Loads all chat messages and only logs how many there are; the delete itself does not
        // wait on it.
        ChatMessageDaoHelper.getInstance(mView.getContext())
                .getAllChatMessages(new ChatMessageDaoHelper.ChatMessageDaoHelperListener() {
                    @Override
                    public void onGetSuccess(List<ChatMessage> chatMessages) {
                        Log.d(TAG, "onGetSuccess: " + chatMessages.size());
                    }
                });
    }
}
