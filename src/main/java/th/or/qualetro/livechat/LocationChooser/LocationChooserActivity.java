/*
 * Shows a map, a list of the user's saved locations and a place-search box, and returns one chosen
 * location to the caller as an activity result. Every click, search result and camera event is
 * forwarded to LocationChooserPresenterImpl, which decides what happens and calls back through the
 * LocationChooserView methods implemented here. The map arrives asynchronously through
 * getMapAsync, so mMaps stays null until onMapReady, and every view method that touches mMaps
 * needs that callback to have run first. The "isEdit" extra switches the screen to editing saved
 * locations: the map is hidden and list taps open EditLocationActivity instead of choosing.
 */
package th.or.qualetro.livechat.LocationChooser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.EditLocation.EditLocationActivity;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.R;

public class LocationChooserActivity extends BaseActivity
        implements OnMapReadyCallback, LocationChooserView {

    private String TAG = getClass().getSimpleName();
    private ListView listView;
    private ImageView toggleMapBtn;
    private View addLocationView;
    /**
     * Null until onMapReady stores the map delivered by getMapAsync.
     */
    private GoogleMap mMaps;

    /**
     * Read from the launching intent in onCreate; onResume checks it on every resume to re-apply
     * edit mode after the list is reloaded.
     */
    private boolean isEdit = false;

    private LocationChooserPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView inflates the layout holding the map fragment, so the LATEST
        // renderer request is in place when that map is created.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);
        setContentView(R.layout.activity_location_chooser);

        presenter = new LocationChooserPresenterImpl(this);
        listView = findViewById(R.id.listView);
        toggleMapBtn = findViewById(R.id.toggleMapBtn);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                presenter.onListItemClick(i);
            }
        });

        toggleMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the map has arrived there is no map type to toggle.
                if (mMaps != null) presenter.toggleMapType(mMaps.getMapType());
            }
        });

        findViewById(R.id.myLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.getCurrentLocation();
            }
        });

        findViewById(R.id.chooseLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onChooseLocationBtnClick();
            }
        });

        // Inflated without a parent so it can be attached to the list as a footer later; the
        // presenter decides whether it is shown, based on how many locations are saved.
        addLocationView = LayoutInflater.from(this).inflate(R.layout.cell_add_location, null);
        addLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onAddLocationBtnClick();
            }
        });

        // Initialize the Places SDK
        if (!Places.isInitialized()) {
            // The Places SDK is set up once per process, so the guard skips it when this activity
            // is created again.
            Places.initialize(getContext(), getString(R.string.google_api_key));
        }

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete);

// Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(
                Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS));

// Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            // The presenter reads the coordinates, name and address from the place, which are the
            // three fields requested above.
            @Override
            public void onPlaceSelected(Place place) {
                presenter.onPlaceSelected(place);
            }

            @Override
            public void onError(Status status) {
                // A failed search is only logged; the current choice is left as it was.
                Log.e(TAG, "An error occurred: " + status);
            }
        });


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map comes back later through onMapReady; until then the toggle button does nothing.
        mapFragment.getMapAsync(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // A missing bundle or missing key leaves normal choosing mode (false).
            isEdit = bundle.getBoolean("isEdit", false);
            presenter.setIsEdit(isEdit);
        }

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onBackBtnClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once, so the list re-reads the stored locations when
        // this screen returns, for example after EditLocationActivity closes.
        presenter.init();

        if (isEdit) {
            // Must follow init, because the footer decision uses the size of the list init has
            // just loaded.
            presenter.onEditMode();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMaps = googleMap;
        // The built-in my-location button is off because myLocationBtn handles the current
        // location through the presenter.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMaps.getUiSettings().setCompassEnabled(false);
        mMaps.getUiSettings().setMapToolbarEnabled(false);
        mMaps.getUiSettings().setZoomControlsEnabled(true);
        mMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMaps.setTrafficEnabled(false);

        mMaps.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Only user drags count: camera moves made by animateMap or moveMap must not clear
                // a choice taken from the list.
                if (i == REASON_GESTURE) {
                    // not move map by animate or move camera
                    presenter.onCameraMoveStarted();
                }
            }
        });

        mMaps.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                // The camera's centre point is the candidate location once the map stops moving,
                // whatever started the move.
                LatLng center = mMaps.getCameraPosition().target;
                presenter.onMapCameraMove(new LocationImpl(center.latitude, center.longitude));
            }
        });

        // Zoom is set before presenter.onMapReady, whose moveMap keeps the current zoom, so the
        // first position is shown at zoom 13.
        mMaps.moveCamera(CameraUpdateFactory.zoomTo(13));

        presenter.onMapReady();

        // Makes the toggle icon match the NORMAL type set above.
        presenter.setToggleMapTypeDrawable(mMaps.getMapType());
    }

    @Override
    public void setListAdapter(BaseAdapter adaptor) {
        listView.setAdapter(adaptor);
    }

    @Override
    public void addAddLocationViewToList() {
        // Removing first keeps repeated calls (one per resume in edit mode) from stacking
        // duplicate footers.
        listView.removeFooterView(addLocationView);
        listView.addFooterView(addLocationView);
    }

    @Override
    public void removeAddLocationViewFromList() {
        listView.removeFooterView(addLocationView);
    }

    @Override
    public void animateMap(LocationImpl location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Only the target changes: the current zoom is kept and tilt and bearing are reset to 0.
        CameraPosition cameraPosition = new CameraPosition(latLng, mMaps.getCameraPosition().zoom, 0, 0);
        mMaps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void moveMap(LocationImpl location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition(latLng, mMaps.getCameraPosition().zoom, 0, 0);
        mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void setMapType(int mapType) {
        mMaps.setMapType(mapType);
    }

    @Override
    public void setToggleMapTypeDrawable(int drawableId) {
        toggleMapBtn.setImageDrawable(getDrawable(drawableId));
    }

    @Override
    public Context getContext() {
        // The presenter uses this activity as the Context for its preference and location
        // managers.
        return this;
    }

    @Override
    public void hideMapContainer() {
        findViewById(R.id.mapContainer).setVisibility(View.GONE);
    }

    /**
     * position is the list index of an existing entry, or the current list size for a new one; the
     * editor is started without expecting a result, so its changes reach this screen only through
     * the reload in onResume.
     */
    public void startEditLocationActivity(PersonalizeLocation location, int position) {
        Intent intent = new Intent(getContext(), EditLocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("location", location);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void returnResult(LocationImpl chooseLocation) {
        // The chosen location travels back under the "location" key with RESULT_OK, and the screen
        // then closes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("location", chooseLocation);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
