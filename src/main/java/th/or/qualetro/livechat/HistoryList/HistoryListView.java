/*
 * Screen operations the presenter calls, so it can drive the list, filter buttons, dialogs and
 * empty message without handling widgets.
 */
package th.or.qualetro.livechat.HistoryList;

import android.content.Context;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;

interface HistoryListView {

    Context getContext();
    void setListAdapter(BaseAdapter baseAdapter);
    void setAllCallsEnable();
    void setAllCallsDisable();
    void setMissedCallEnable();
    void setMissedCallDisable();
    void showDialog(AlertDialog alertDialog);
    void dismissShowingDialog();
    void restoreListPosition();

    void showNoHistoryMessage();
    void hideNoHistoryMessage();
}
