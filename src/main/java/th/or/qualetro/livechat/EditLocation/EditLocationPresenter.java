/*
 * Lists the actions the edit-location screen hands to its presenter: setting up from extras and
 * map readiness, choosing a photo, place search, camera moves, toggling the map type, saving and
 * going back.
 */
package th.or.qualetro.livechat.EditLocation;

import android.os.Bundle;

import com.google.android.libraries.places.api.model.Place;

import th.or.qualetro.livechat.Models.LocationImpl;

public interface EditLocationPresenter {
    void initData(Bundle bundle);

    void onMapReady();

    void setMediaPath(String filePath);

    void onLocationImvClick();

    void onTakeNewPictureComplete();

    void getCurrentLocation();

    void onPlaceSelected(Place place);

    void onMapCameraMove(LocationImpl location);

    void toggleMapType(int mapType);

    void setToggleMapTypeDrawable(int currentMapType);

    void saveData(String name, String desc);

    void onBackBtnClick();
}
