/*
 * Runs a screen for editing one saved place: its name, description, photo and map position. The
 * activity only displays things. Each button, the Places autocomplete, the map's camera-idle event
 * and each activity result is passed to the presenter. The presenter answers through the view
 * methods here, which fill fields, move the camera and open dialogs. The map arrives
 * asynchronously, so onMapReady sets it up first and only then asks the presenter to centre it.
 * The map methods expect mMaps to have been set by then.
 */
package th.or.qualetro.livechat.EditLocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.Arrays;

import th.or.qualetro.livechat.Base.BaseActivity;
import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.FileUtil;
import th.or.qualetro.livechat.Utils.ImageLoaderUtil;

public class EditLocationActivity extends BaseActivity implements EditLocationView, OnMapReadyCallback {

    private String TAG = this.getClass().getSimpleName();
    private ImageView locationImv, toggleMapBtn;
    private EditText locationNameEdt, descriptionEdt;
    /**
     * Created in onCreate before any listener is registered, so every click handler below can
     * reach it.
     */
    private EditLocationPresenter presenter;
    /**
     * Assigned in onMapReady before the presenter's onMapReady runs, so the camera calls that the
     * presenter makes find a map.
     */
    private GoogleMap mMaps;
    /**
     * The one dialog dismissShowingDialog can close; each showDialog call points it at the new
     * dialog.
     */
    private AlertDialog showingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the maps SDK with the latest renderer
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);
        setContentView(R.layout.activity_edit_location);

        presenter = new EditLocationPresenterImpl(this);
        locationImv = findViewById(R.id.locationImv);
        locationNameEdt = findViewById(R.id.locationNameEdt);
        descriptionEdt = findViewById(R.id.descriptionEdt);

        Bundle bundle = getIntent().getExtras();
        // Runs before the map is requested, so the presenter already holds the saved place when
        // onMapReady asks for its position. Extras are null when the screen is opened to add a new
        // place.
        presenter.initData(bundle);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady on this activity is called once the map is ready, some time after onCreate
        // returns.
        mapFragment.getMapAsync(this);

        locationImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLocationImvClick();
            }
        });

        toggleMapBtn = findViewById(R.id.toggleMapBtn);
        toggleMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the map has arrived there is no map type to toggle.
                if (mMaps != null) presenter.toggleMapType(mMaps.getMapType());
            }
        });

        findViewById(R.id.myLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.getCurrentLocation();
            }
        });

        /*
        Initialize the SDK
         */
        if (!Places.isInitialized()) {
            // Places must be initialized before the autocomplete fragment is used; the check skips
            // a second initialization when the activity is recreated.
            Places.initialize(getContext(), getString(R.string.google_api_key));
        }

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete);

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG,
                Place.Field.NAME, Place.Field.ADDRESS));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                presenter.onPlaceSelected(place);
            }

            @Override
            public void onError(@NonNull Status status) {
                // A failed search is only logged; the map and the saved centre stay unchanged.
                Log.e(TAG, "An error occurred: " + status);
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the presenter, so nothing is written.
                finish();
            }
        });

        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read at click time; saveData stores them together with the current
                // map centre and then finishes this activity.
                String name = locationNameEdt.getText().toString();
                String description = descriptionEdt.getText().toString();
                presenter.saveData(name, description);
            }
        });

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the presenter, which calls back onBackPressed on this activity.
                presenter.onBackBtnClick();
            }
        });

    }

    @Override
    public Context getContext() {
        // The activity itself, which the presenter also casts to Activity in order to finish it.
        return this;
    }

    @Override
    public void showLocationName(String locationName) {
        locationNameEdt.setText(locationName);
        // Puts the cursor after the last character; for "Home" the selection index is 4.
        locationNameEdt.setSelection(locationName.length());
    }

    @Override
    public void showLocationDescription(String description) {
        descriptionEdt.setText(description);
    }

    @Override
    public void showLocationImage(String imagePath) {
        // ic_photo is shown both while loading and when the image cannot be loaded.
        ImageLoaderUtil.showImage(imagePath, locationImv, R.drawable.ic_photo, R.drawable.ic_photo);
    }

    @Override
    public void showMyLocation() {

        /*
        Check Access fine location permission
         */
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the blue dot stays off; onRequestPermissionsResult calls this
            // method again once the user grants it. setMyLocationEnabled throws a
            // SecurityException when the permission is missing, which is why the check comes
            // first.
            return;
        }
        mMaps.setMyLocationEnabled(true);
    }

    @Override
    public void animateMap(LocationImpl location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Keeps the current zoom (13 after onMapReady) and resets tilt and bearing to 0.
        CameraPosition cameraPosition = new CameraPosition(latLng, mMaps.getCameraPosition().zoom, 0, 0);

        mMaps.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void moveMap(LocationImpl location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition(latLng, mMaps.getCameraPosition().zoom, 0, 0);

        // Jumps without animation; the presenter uses it for the first placement.
        mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void addMarker(LocationImpl location) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_maps_pin);
        // clear removes every marker and overlay, so at most one pin is on the map.
        mMaps.clear();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The pin cannot be dragged; the position that gets saved comes from the camera centre
        // reported in onCameraIdle.
        mMaps.addMarker(new
                MarkerOptions().position(latLng).icon(icon).draggable(false));
    }

    @Override
    public void setMapType(int mapType) {
        mMaps.setMapType(mapType);
    }

    @Override
    public void setToggleMapTypeDrawable(int drawable) {
        toggleMapBtn.setImageDrawable(getDrawable(drawable));
    }

    @Override
    public void showDialog(AlertDialog dialog) {
        // Kept so that a later dismissShowingDialog can close this dialog.
        this.showingDialog = dialog;
        dialog.show();
    }

    @Override
    public void dismissShowingDialog() {
        if (showingDialog != null) {
            showingDialog.dismiss();
            // Cleared so a second dismiss call does nothing.
            showingDialog = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMaps = googleMap;
        // The layout's own myLocationBtn replaces the built-in button, which would otherwise
        // duplicate it.
        mMaps.getUiSettings().setMyLocationButtonEnabled(false);
        mMaps.getUiSettings().setCompassEnabled(false);
        mMaps.getUiSettings().setMapToolbarEnabled(false);

        mMaps.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMaps.setTrafficEnabled(false);

        mMaps.getUiSettings().setZoomControlsEnabled(true);

        // Report the map center whenever the camera stops moving.
        mMaps.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng center = mMaps.getCameraPosition().target;
                // Fires after user drags and after programmatic moves alike, the first moveMap
                // included, so the presenter's centre always ends up as the camera's exact target.
                presenter.onMapCameraMove(new LocationImpl(center.latitude, center.longitude));
            }
        });

        // Must run before presenter.onMapReady, because moveMap and animateMap keep the current
        // zoom; the first centring therefore happens at zoom 13.
        mMaps.moveCamera(CameraUpdateFactory.zoomTo(13));

        presenter.onMapReady();
        // The map type was set to normal just above, so the button starts with the ic_satelite
        // image.
        presenter.setToggleMapTypeDrawable(mMaps.getMapType());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on the location request code with its first result granted; an empty
        // grantResults array, as with an interrupted request, is skipped.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PermissionManager.REQUEST_PERMISSION_LOCATION_CODE) {
            showMyLocation();
        }
        // Still passed on so that the base class and fragments see the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery activity leaves the current photo unchanged.
        if (resultCode == RESULT_OK) {
            // A gallery pick is read from the result intent; a camera photo is written to the path
            // the presenter already holds.
            if (requestCode == MediaSourceSelectDialog.SELECT_PICTURE) {
                presenter.setMediaPath(FileUtil.getImagePathFromResult(this, data));
            } else if (requestCode == MediaSourceSelectDialog.TAKE_PICTURE) {
                presenter.onTakeNewPictureComplete();
            }
        }
    }
}
