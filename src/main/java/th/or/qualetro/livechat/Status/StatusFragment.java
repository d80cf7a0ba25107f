/*
 * Shows the user's location as a one-line status bar, and a tap on the bar opens a location
 * chooser. A new presenter is made with each inflated view. On every resume the presenter
 * subscribes for a geocoded location. The chooser's result comes back through onActivityResult and
 * is passed to the presenter, which stores it and updates the text through setStatusText.
 */
package th.or.qualetro.livechat.Status;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import th.or.qualetro.livechat.LocationChooser.LocationChooserActivity;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.R;

public class StatusFragment extends Fragment implements StatusView {

    private StatusPresenter presenter;

    private TextView statusTv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Created here rather than in onCreate, so it exists before the first onResume calls init.
        presenter = new StatusPresenterImpl(this);
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        statusTv = view.findViewById(R.id.statusText);
        // The whole inflated view is the tap target, not only the text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickStatusBar();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so init registers a fresh geocoder listener each time the screen
        // comes back.
        presenter.init();
    }

    @Override
    public void setStatusText(String locationName) {
        statusTv.setText(locationName);
        // A TextView marquee only scrolls while the view is on one line and selected; whether it
        // scrolls depends on the ellipsize mode set in the layout.
        statusTv.setSingleLine(true);
        statusTv.setSelected(true);
    }

    /**
     * Matched in onActivityResult, so only this chooser's result is handled.
     */
    private int CHOOSE_LOCATION_REQUEST_CODE = 888;

    @Override
    public void startLocationChooserActivity() {
        Intent intent = new Intent(getContext(), LocationChooserActivity.class);
        startActivityForResult(intent, CHOOSE_LOCATION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results and other request codes are ignored. The cast expects the chooser to
        // put a LocationImpl under the key "location".
        if (requestCode == CHOOSE_LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle b = intent.getExtras();
            LocationImpl location = (LocationImpl) b.getSerializable("location");
            // A result without a location leaves the status text as it is.
            if (location != null) {
                presenter.onChooseLocation(location);
            }
        }
    }
}
