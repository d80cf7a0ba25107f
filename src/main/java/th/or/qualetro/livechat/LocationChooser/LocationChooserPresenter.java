/*
 * Actions LocationChooserActivity forwards to its presenter: lifecycle steps, list, button and
 * search input, map camera events and map-type toggling; each ends in calls back on
 * LocationChooserView.
 */
package th.or.qualetro.livechat.LocationChooser;

import com.google.android.libraries.places.api.model.Place;

import th.or.qualetro.livechat.Models.LocationImpl;

interface LocationChooserPresenter {
    void init();
    void setIsEdit(boolean isEdit);
    void onEditMode();
    void onMapReady();
    void getCurrentLocation();
    void onPlaceSelected(Place place);
    void onCameraMoveStarted();
    void onMapCameraMove(LocationImpl location);
    void onListItemClick(int i);
    void onAddLocationBtnClick();
    void onBackBtnClick();
    void toggleMapType(int mapType);
    void setToggleMapTypeDrawable(int mapType);
    void onChooseLocationBtnClick();
}
