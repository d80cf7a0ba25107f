/*
 * Keeps the current choice in chooseLocation and updates it from whichever source acted last: the
 * map centre after a camera stop, a location fix, a search result or a saved list entry.
 * isSelectFromList protects a list choice: the camera-idle event that follows the list animation
 * does not overwrite it until a user drag clears the flag. init must run before onEditMode,
 * onListItemClick and onAddLocationBtnClick, because they read personalizeLocations.
 * onChooseLocationBtnClick reports the choice to analytics and hands it to the view as the result.
 */
package th.or.qualetro.livechat.LocationChooser;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;

import th.or.qualetro.livechat.Adapters.PersonalizeLocationAdapter;
import th.or.qualetro.livechat.Managers.MyPreferenceManager;
import th.or.qualetro.livechat.Managers.UserLocationManager;
import th.or.qualetro.livechat.Models.LocationImpl;
import th.or.qualetro.livechat.Models.PersonalizeLocation;
import th.or.qualetro.livechat.R;
import th.or.qualetro.livechat.Utils.AnalyticsUtil;

class LocationChooserPresenterImpl implements LocationChooserPresenter {

    private String TAG = getClass().getSimpleName();
    private LocationChooserView mView;
    /**
     * Null until init loads it from the logged-in user's stored data.
     */
    private ArrayList<PersonalizeLocation> personalizeLocations;
    /**
     * Upper limit of saved locations: with 3 saved the add footer is shown, with 4 it is removed.
     */
    private int MAX_PERSONALIZE_LOCATION_SIZE = 4;
    /**
     * Starts empty and is replaced by the last known location once the map is ready.
     */
    private LocationImpl chooseLocation = new LocationImpl();
    private boolean isEdit = false;
    private boolean isSelectFromList = false;
    /**
     * List index of the chosen saved entry, or -1 when the choice did not come from the list;
     * passed to analytics.
     */
    private int chooseLocationPosition = -1;

    LocationChooserPresenterImpl(LocationChooserView view) {
        mView = view;
    }

    @Override
    public void init() {
        // Re-read on every call, so the list reflects what is currently stored.
        personalizeLocations = MyPreferenceManager.getInstance(mView.getContext()).getUserLogin().getLocations();

        final PersonalizeLocationAdapter adapter = new PersonalizeLocationAdapter(personalizeLocations);
        mView.setListAdapter(adapter);
    }

    @Override
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public void onEditMode() {
        mView.hideMapContainer();
        // Example: 2 saved locations gives 2 < 4, so the add footer is attached.
        if (personalizeLocations.size() < MAX_PERSONALIZE_LOCATION_SIZE) {
            mView.addAddLocationViewToList();
        } else {
            mView.removeAddLocationViewFromList();
        }
    }

    @Override
    public void onMapReady() {
        // The last known location is the first choice, and the camera jumps to it without
        // animation.
        chooseLocation = UserLocationManager.getInstance(mView.getContext()).getLastKnownLocation();
        mView.moveMap(chooseLocation);
    }

    @Override
    public void getCurrentLocation() {
        // Every update delivered to this listener replaces the choice and animates to it; when the
        // map then stops, onMapCameraMove takes the centre and geocodes it unless a list choice is
        // active.
        UserLocationManager.getInstance(mView.getContext()).requestLocationUpdates(new UserLocationManager.Listener() {
            @Override
            public void onLocationUpdate(LocationImpl location) {
                chooseLocation = location;
                mView.animateMap(chooseLocation);
            }
        });
    }

    @Override
    public void onPlaceSelected(Place place) {
        // The geocode text is "name, address" from the search result.
        chooseLocation = new LocationImpl(place.getLatLng().latitude, place.getLatLng().longitude);
        chooseLocation.setGeoCode(place.getName() + ", " + place.getAddress());
        mView.animateMap(chooseLocation);
    }

    @Override
    public void onCameraMoveStarted() {
        // Reached only for user gestures: dragging hands the choice back to the map centre and
        // drops the list position.
        isSelectFromList = false;
        chooseLocationPosition = -1;
    }

    @Override
    public void onMapCameraMove(LocationImpl location) {
        // While a list entry is chosen, camera stops (including the one ending that entry's
        // animation) leave the choice alone.
        if (!isSelectFromList) {
            chooseLocation = location;
            // Geocoding completes later. On failure the raw camera centre stays as the choice, and a
            // choice made while the reply was on its way is kept.
            UserLocationManager.getInstance(mView.getContext()).getGeoCoder(chooseLocation, new UserLocationManager.GetGeoCoderListener() {
                @Override
                public void onComplete(LocationImpl geocoded) {
                    // Compares by identity. After a drag to A and then to B, a late reply for A
                    // finds B as the choice and is ignored.
                    if (chooseLocation == location) chooseLocation = geocoded;
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    @Override
    public void onListItemClick(int i) {
        if (isEdit) {
            // In edit mode a tap opens the editor for that entry instead of choosing it.
            mView.startEditLocationActivity(personalizeLocations.get(i), i);
        } else {
            final PersonalizeLocation selectedLocation = personalizeLocations.get(i);
            // Recorded even when the entry has no location, in which case the choice itself does
            // not change.
            chooseLocationPosition = i;
            if (selectedLocation.getLocation() != null) {
                isSelectFromList = true;
                chooseLocation = selectedLocation.getLocation();
                chooseLocation.setLocationName(selectedLocation.getLocationName());
                chooseLocation.setGeoCode(selectedLocation.getLocationGeoCoder());
                mView.animateMap(chooseLocation);
            }
        }
    }

    @Override
    public void onChooseLocationBtnClick() {
        // The position is -1 unless the current choice came from the list.
        AnalyticsUtil.getInstance().selectFavoriteLocation(chooseLocationPosition, chooseLocation);
        mView.returnResult(chooseLocation);
    }

    @Override
    public void onAddLocationBtnClick() {
        PersonalizeLocation location = new PersonalizeLocation();
        // A blank entry is edited at the next free index, equal to the current count.
        mView.startEditLocationActivity(location, personalizeLocations.size());
    }

    @Override
    public void onBackBtnClick() {
        mView.onBackPressed();
    }

    @Override
    public void toggleMapType(int mapType) {
        // Only hybrid maps back to normal; any other type, including normal, becomes hybrid.
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        } else {
            mapType = GoogleMap.MAP_TYPE_HYBRID;
        }
        mView.setMapType(mapType);
        setToggleMapTypeDrawable(mapType);
    }

    @Override
    public void setToggleMapTypeDrawable(int mapType) {
        // Same split as toggleMapType: hybrid gets ic_map, every other type ic_satelite.
        if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            mView.setToggleMapTypeDrawable(R.drawable.ic_map);
        } else {
            mView.setToggleMapTypeDrawable(R.drawable.ic_satelite);
        }
    }
}
