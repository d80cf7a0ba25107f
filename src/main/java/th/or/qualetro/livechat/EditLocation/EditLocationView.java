/*
 * Defines what the presenter may ask of the edit-location screen: filling the name, description
 * and photo, moving and styling the map, showing or dismissing one dialog, supplying a Context,
 * and going back.
 */
package th.or.qualetro.livechat.EditLocation;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import th.or.qualetro.livechat.Models.LocationImpl;

public interface EditLocationView {
    void showLocationName(String name);

    void showLocationDescription(String description);

    void showLocationImage(String path);

    void showMyLocation();

    void animateMap(LocationImpl location);

    void moveMap(LocationImpl location);

    void addMarker(LocationImpl location);

    void setMapType(int mapType);

    void setToggleMapTypeDrawable(int drawable);

    void showDialog(AlertDialog alertDialog);

    void dismissShowingDialog();

    Context getContext();

    void onBackPressed();
}
