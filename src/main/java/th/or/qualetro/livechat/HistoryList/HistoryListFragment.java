/*
 * Shows the call history as a list with two filter buttons, all calls and missed calls, and hands
 * every user action to a presenter it creates with itself as the view. The presenter answers
 * through the view methods at the bottom: it sets the adapter, toggles the buttons, opens or
 * closes a dialog, and swaps the list for an empty message. Logs reload on each resume, and the
 * scroll state saved on pause is put back after that reload.
 */
package th.or.qualetro.livechat.HistoryList;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

import th.or.qualetro.livechat.R;

public class HistoryListFragment extends Fragment implements HistoryListView {
    private String TAG = this.getClass().getSimpleName();

    private ListView listView;
    private View allCalls;
    private View missedCall;
    private View noCallHistory;

    /**
     * Kept so that dismissShowingDialog can close the dialog the presenter opened; null when none
     * is open.
     */
    private AlertDialog showingDialog;
    /**
     * Scroll state taken in onPause; null until the first pause, so the first load starts at the
     * top.
     */
    private Parcelable state;

    private HistoryListPresenter presenter;

    public HistoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        presenter = new HistoryListPresenterImpl(this);

        listView = view.findViewById(R.id.historyList);
        allCalls = view.findViewById(R.id.allCalls);
        missedCall = view.findViewById(R.id.missedCall);
        noCallHistory = view.findViewById(R.id.noCallHistory);
        // Must run after the view lookups above, because init calls straight back into
        // setListAdapter and the button setters, which use these fields.
        presenter.init();

        allCalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onAllCallsClick();
            }
        });
        missedCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMissedCallClick();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onListItemClick(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupMenu menu = new PopupMenu(getContext(), view, Gravity.RIGHT);
                menu.inflate(R.menu.history_list_menu);

                // Force the popup menu to show its item icons
                try {
                    // If the menu class has no such method, or the call is refused, the exception
                    // is only printed and the menu is shown without icons.
                    Method m = menu.getMenu().getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu.getMenu(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The position is captured from the long click, so the delete acts on the row that
                // was pressed when the menu opened.
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menuDelete) {
                            presenter.deleteHistory(position);
                        }
                        return true;
                    }
                });
                menu.show();
                // Returning true marks the long click as handled, so the row's ordinary click,
                // which opens the call dialog, does not also fire.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the asynchronous reload; the presenter ends it with the empty-message check and
        // restoreListPosition.
        presenter.getCallLogs();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved here and applied again by restoreListPosition after the next reload, so coming
        // back to the screen keeps the scroll place.
        state = listView.onSaveInstanceState();
    }

    @Override
    public void setListAdapter(BaseAdapter baseAdapter) {
        listView.setAdapter(baseAdapter);
    }

    @Override
    public void setAllCallsEnable() {
        allCalls.setEnabled(true);
    }

    @Override
    public void setAllCallsDisable() {
        allCalls.setEnabled(false);
    }

    @Override
    public void setMissedCallEnable() {
        missedCall.setEnabled(true);
    }

    @Override
    public void setMissedCallDisable() {
        missedCall.setEnabled(false);
    }

    @Override
    public void showDialog(AlertDialog alertDialog) {
        showingDialog = alertDialog;
        alertDialog.show();
    }

    @Override
    public void dismissShowingDialog() {
        // Guarded and cleared so that a second call, or a call with no dialog shown, does nothing.
        if (showingDialog != null) {
            showingDialog.dismiss();
            showingDialog = null;
        }
    }

    @Override
    public void restoreListPosition() {
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }
    }

    @Override
    public void showNoHistoryMessage() {
        noCallHistory.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideNoHistoryMessage() {
        noCallHistory.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
