/*
 * Shows the speed-dial contact list. The fragment creates its presenter in onCreate and asks it to
 * load data each time the view is inflated. The presenter hands back an adapter through
 * setListViewAdapter, and after that each row tap goes back to the presenter by its position.
 */
package th.or.qualetro.livechat.SpeedDial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.R;

public class SpeedDialFragment extends Fragment implements SpeedDialView {

    private ListView contactListView;
    private SpeedDialPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onCreateView, which runs later, calls the presenter straight
        // away.
        presenter = new SpeedDialPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_dial, container, false);
        contactListView = view.findViewById(R.id.list);
        // Must follow the findViewById above, because initData calls setListViewAdapter back at
        // once, and that uses contactListView.
        presenter.initData();
        return view;
    }

    @Override
    public void setListViewAdapter(BaseAdapter adapter) {
        // The click listener is attached together with the adapter, so rows can only be tapped
        // once data has been loaded.
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener((parent, view, position, id) ->
                                presenter.onItemClick(position));
    }
}
