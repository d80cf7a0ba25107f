/*
 * Actions the history screen forwards to its presenter: setup, loading, filtering, dialing and
 * deleting.
 */
package th.or.qualetro.livechat.HistoryList;

interface HistoryListPresenter {

    void init();
    void getCallLogs();
    void onAllCallsClick();
    void onMissedCallClick();
    void onListItemClick(int position);

    void deleteHistory(int position);
}
