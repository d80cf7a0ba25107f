/*
 * Holds the state of one place being edited and decides what the view shows. initData loads the
 * place from the extras, and onMapReady centres the map on it or on the device position. Later
 * camera moves, search picks and location updates each overwrite mapCenter, and camera moves are
 * also reverse-geocoded in the background. saveData copies mapCenter, the texts and the photo path
 * into the place and writes it into the logged-in user's list. It then persists the user locally,
 * starts a server update and closes the screen without waiting for the reply.
 */
package th.or.qualetro.livechat.EditLocation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;

import th.or.qualetro.livechat.API.Api;
import th.or.qualetro.livechat.API.ApiClient;
import th.or.qualetro.livechat.Dialogs.MediaSourceSelectDialog;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.PermissionManager;
import th.or.qualetro.livechat.Managers.UserLocationManager;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.Models.User;
import th.or.qualetro.livechat.R;

public class EditLocationPresenterImpl implements EditLocationPresenter {

    private String TAG = this.getClass().getSimpleName();
    private EditLocationView mView;
    /**
     * Replaced by the object from the extras in initData; the fresh instance stays when no extras
     * are given.
     */
    private PersonalizeLocation personalizeLocation;
    /**
     * Index into the user's location list. An index at or past the list end appends a new entry
     * instead of replacing one, as does a screen opened without extras.
     */
    private int position = Integer.MAX_VALUE;
    /**
     * The position that gets saved; whichever of the initial centring, a location update, a search
     * pick or a camera-idle event ran last sets it.
     */
    private LocationImpl mapCenter = new LocationImpl();
    /**
     * Empty means no photo. initData copies the saved path here, so saving without picking a new
     * photo keeps the old one.
     */
    private String mMediaPath = "";
    /**
     * Set when the camera option is chosen and read once the camera result arrives.
     */
    private String mTakenPhotoPath;

    EditLocationPresenterImpl(EditLocationView view) {
        mView = view;
        personalizeLocation = new PersonalizeLocation();
    }

    @Override
    public void initData(Bundle bundle) {
        if (bundle != null) {
            personalizeLocation = (PersonalizeLocation) bundle.getSerializable("location");
            // getInt returns 0 when the key is absent, so extras without "position" point at the
            // first list entry.
            position = bundle.getInt("position");
            mMediaPath = personalizeLocation.getImagePath();
        }
        mView.showLocationName(personalizeLocation.getLocationName());
        mView.showLocationDescription(personalizeLocation.getLocationDescription());
        // With an empty path nothing is loaded and the image view keeps its layout drawable.
        if (!personalizeLocation.getImagePath().isEmpty()) {
            mView.showLocationImage(personalizeLocation.getImagePath());
        }
    }

    @Override
    public void onMapReady() {
        LocationImpl savedLocation = personalizeLocation.getLocation();
        // A position of exactly 0,0 counts as not yet set.
        if (savedLocation.getLatitude() == 0 && savedLocation.getLongitude() == 0) {
            // The last known device position gives an immediate jump; getCurrentLocation then
            // animates to each fresh fix as it arrives.
            mapCenter = UserLocationManager.getInstance(mView.getContext()).getCurrentLocation();
            getCurrentLocation();
        } else {
            mapCenter = personalizeLocation.getLocation();
        }
        // The idle event that follows reports this centre back through onMapCameraMove.
        mView.moveMap(mapCenter);

        PermissionManager permissionManager = new PermissionManager(mView.getContext());
        // showMyLocation is reached here only through onGrant; a grant given later is handled in
        // the activity's onRequestPermissionsResult.
        permissionManager.checkIsAccessLocationGrant(new PermissionManager.Listener() {
            @Override
            public void onGrant() {
                mView.showMyLocation();
            }
        });
    }

    @Override
    public void setMediaPath(String filePath) {
        mMediaPath = filePath;
        // The path is both stored for saveData and displayed.
        mView.showLocationImage(filePath);
    }

    @Override
    public void onLocationImvClick() {
        AlertDialog dialog = MediaSourceSelectDialog.create(mView.getContext(), false, new MediaSourceSelectDialog.Listener() {
            @Override
            public void onClickCancel() {
                mView.dismissShowingDialog();
            }

            @Override
            public void onClickTakeNew(String pathPhotoTaken) {
                // Only the target path is kept here. It becomes the place's photo once the camera
                // result arrives (request 115).
                mTakenPhotoPath = pathPhotoTaken;
                mView.dismissShowingDialog();
            }

            @Override
            public void onClickSelectFromGallery() {
                // The picked image comes back through the activity's onActivityResult and then
                // setMediaPath.
                mView.dismissShowingDialog();
            }
        });
        mView.showDialog(dialog);
    }

    @Override
    public void onTakeNewPictureComplete() {
        // Promotes the camera's target path to the photo that will be saved, and displays it.
        setMediaPath(mTakenPhotoPath);
    }

    @Override
    public void getCurrentLocation() {
        UserLocationManager
                .getInstance(mView.getContext())
                .requestLocationUpdates(new UserLocationManager.Listener() {
                    @Override
                    public void onLocationUpdate(LocationImpl location) {
                        // Each update the manager delivers moves the saved centre and animates the
                        // camera to it.
                        mapCenter = location;
                        mView.animateMap(mapCenter);
                    }
                });
    }

    @Override
    public void onPlaceSelected(Place place) {
        mapCenter = new LocationImpl(place.getLatLng().latitude, place.getLatLng().longitude);
        // For example "Cafe, 1 Main St". The animation's camera-idle event then sets mapCenter to
        // a new object built from the camera target.
        mapCenter.setGeoCode(place.getName() + ", " + place.getAddress());
        Log.d(TAG, "onPlaceSelected: " + mapCenter.getGeoCode());
        mView.animateMap(mapCenter);
    }

    @Override
    public void onMapCameraMove(LocationImpl location) {
        // Set at once, so a save made before the geocoder replies still stores the coordinates,
        // without a geocode.
        mapCenter = location;
        UserLocationManager.getInstance(mView.getContext())
                .getGeoCoder(mapCenter, new UserLocationManager.GetGeoCoderListener() {
                    @Override
                    public void onComplete(LocationImpl locationImpl) {
                        // A later move's centre stays when this reply comes after it.
                        if (mapCenter == location) mapCenter = locationImpl;
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    @Override
    public void toggleMapType(int currentMapType) {
        // Hybrid switches to normal; every other type, satellite included, switches to hybrid.
        int mapType = currentMapType == GoogleMap.MAP_TYPE_HYBRID ?
                GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID;
        mView.setMapType(mapType);
        setToggleMapTypeDrawable(mapType);
    }

    @Override
    public void setToggleMapTypeDrawable(int currentMapType) {
        // Hybrid shows ic_map and any other type shows ic_satelite, matching the type that
        // toggleMapType will switch to next.
        if (currentMapType == GoogleMap.MAP_TYPE_HYBRID) {
            mView.setToggleMapTypeDrawable(R.drawable.ic_map);
        } else {
            mView.setToggleMapTypeDrawable(R.drawable.ic_satelite);
        }
    }

    @Override
    public void saveData(String name, String desc) {
        User userLogin = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin();
        ArrayList<PersonalizeLocation> locations = userLogin.getLocations();

        personalizeLocation.setLocation(mapCenter);
        personalizeLocation.setLocationName(name);
        personalizeLocation.setLocationDescription(desc);
        personalizeLocation.setLocationGeoCoder(mapCenter.getGeoCode());
        personalizeLocation.setImagePath(mMediaPath);

        // With 3 stored places, position 1 replaces the second entry, while Integer.MAX_VALUE
        // appends the place at index 3.
        if (position < locations.size()) {
            locations.set(position, personalizeLocation);
        } else {
            locations.add(personalizeLocation);
        }

        userLogin.setLocations(locations);
        // Written locally before the network call, so the local copy holds the edit whatever the
        // server replies.
        MyPreferenceManager.getInstance(mView.getContext()).saveUserLogin(userLogin);

        ApiClient apiClient = new ApiClient();
        // The server's reply is only logged and never changes local state.
        apiClient.updatePersonalize(userLogin, new Api.UpdatePersonalizeListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
            }

            @Override
            public void onFail() {
                Log.d(TAG, "onFail: ");
            }
        });

        ((Activity) mView.getContext()).finish();
    }

    @Override
    public void onBackBtnClick() {
        // Hands back to the view's own back handling.
        mView.onBackPressed();
    }
}
